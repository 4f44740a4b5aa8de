/*
 * Lists chapters and highlights each one whose id equals the chapter id given at construction,
 * with a marker icon and a bold title. Rows are inflated once, and their views are cached in a
 * Holder on the row's tag.
 */
package com.zebra.bookonex.essay.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.object.ChapterObject;

import java.util.List;

public class ChapterAdapter extends BaseAdapter{
	Context context;
	List<ChapterObject> listChapter;
	int currentChapterId;
	/**
	 * currentChapterId stays fixed for the adapter's lifetime, because nothing here changes it
	 * after construction.
	 */
	public ChapterAdapter(Context context, List<ChapterObject> listChapter, int currentChapterId){
		this.context = context;
		this.listChapter = listChapter;
		this.currentChapterId = currentChapterId;
	}
	
	@Override
	public int getCount() {
		return listChapter.size();
	}

	@Override
	public Object getItem(int position) {
		return listChapter.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position as the id; chapter ids are used only for the highlight.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			holder = new Holder();
			row = inflater.inflate(R.layout.chapter_item,parent, false);
			holder.ivSelectedChapter = (ImageView) row.findViewById(R.id.iv_selected_chapter);
			holder.chapterTitle = (TextView)row.findViewById(R.id.tv_chapter_title);
			row.setTag(holder);
		}
		else{
			holder = (Holder) row.getTag();
		}
		
		holder.chapterTitle.setText(listChapter.get(position).getChapterTitle());
		// Both branches set visibility and typeface, because a recycled row may still carry the
		// highlight from the chapter it showed before.
		if(listChapter.get(position).getChapterId() == currentChapterId)
		{
			holder.ivSelectedChapter.setVisibility(View.VISIBLE);
			holder.chapterTitle.setTypeface(null,Typeface.BOLD);
		}
		else
		{
			holder.ivSelectedChapter.setVisibility(View.GONE);
			holder.chapterTitle.setTypeface(null,Typeface.NORMAL);
		}
		
		return row;
	}
	
	private static class Holder{
		ImageView ivSelectedChapter;
		TextView chapterTitle;
	}

}
