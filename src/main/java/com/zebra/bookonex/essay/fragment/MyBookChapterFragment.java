/*
 * Shows a book's chapters in a list, highlights and scrolls to the chapter where the current
 * reading mode last stopped, and acts on a tapped chapter according to Values.FROM_ACTIVITY.
 * onCreateView takes the book from the fragment arguments. onViewCreated then loads the chapter
 * titles through DatabaseManager and wires up the list. The click handler either opens a reader
 * with the book moved to the chosen chapter, or returns that chapter as the activity result. The
 * arguments must hold a BookObject under SELECTED_BOOK_KEY before the view is created.
 */
package com.zebra.bookonex.essay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.adapter.ChapterAdapter;
import com.zebra.bookonex.essay.database.DatabaseManager;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.ChapterObject;
import com.zebra.bookonex.essay.screen.BookShelf;
import com.zebra.bookonex.essay.screen.ReadBook;
import com.zebra.bookonex.essay.screen.ReadBookMode2;

import java.util.ArrayList;
import java.util.List;

public class MyBookChapterFragment extends Fragment{
	
	/**
	 * Chapter id that the adapter highlights and getPosition searches for; it is -1 when the
	 * reading mode is neither 0 nor 1.
	 */
	private int currentChapterId;
	private BookObject book;
	private List<ChapterObject> listChapter = new ArrayList<ChapterObject>();
	private ListView lvChapter;
	private ChapterAdapter adapter;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		book = (BookObject)getArguments().getSerializable(Values.SELECTED_BOOK_KEY);
		return inflater.inflate(R.layout.fragment_my_book_chapter, container, false);
	}
	
	 public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);	 
	        lvChapter = (ListView)view.findViewById(R.id.lv_chapter);
	        listChapter = new DatabaseManager(getActivity()).getListChapterTitle(book);
	        // Modes 0 and 1 each keep their own saved chapter, so the highlighted row follows
	        // whichever mode is set now.
	        switch(Values.READING_MODE) {
	        case 0:
	        	currentChapterId = book.getMode1CurrentChapterId();
	        	adapter = new ChapterAdapter(getActivity(), listChapter, currentChapterId);
	        	break;
	        case 1:
	        	currentChapterId = book.getMode2CurrentChapterId();
	        	adapter = new ChapterAdapter(getActivity(), listChapter, currentChapterId);
	        	break;
	        default:
	        	currentChapterId = -1;
	        	adapter = new ChapterAdapter(getActivity(), listChapter, currentChapterId);
	        	break;
	        }
	        
	        lvChapter.setAdapter(adapter);
	        // Makes the saved chapter the first visible row; when nothing matches, getPosition
	        // gives 0 and the list starts at the top.
	        lvChapter.setSelection(getPosition());
	        lvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(Values.FROM_ACTIVITY.equals(BookShelf.class.getName())) {
						Intent i;
						// Every mode other than 0 goes to ReadBookMode2 here.
						if(Values.READING_MODE == 0) {
							i = new Intent(getActivity(), ReadBook.class);
							book.setMode1CurrentChapterId(listChapter.get(position).getChapterId());
							book.setMode1CurrentChapterTitle(listChapter.get(position).getChapterTitle());
							// The old page and page count belong to the previous chapter, so both
							// are set to -1 before the book is handed to ReadBook.
							book.setMode1CurrentPage(-1);
							book.setMode1CurrentPageCount(-1);
							i.putExtra(Values.SELECTED_BOOK_KEY, book);
						} else {
							i = new Intent(getActivity(), ReadBookMode2.class);
							book.setMode2CurrentChapterId(listChapter.get(position).getChapterId());
							book.setMode2CurrentChapterTitle(listChapter.get(position).getChapterTitle());
							book.setMode2CurrentPositionPerMillion(0);
							i.putExtra(Values.SELECTED_BOOK_KEY, book);
						}
						startActivity(i);
						// Finishing this screen means pressing Back in the reader does not return
						// to the chapter list.
						getActivity().finish();
					}
					
					// When a reader opened this screen, only the chosen chapter goes back as the
					// result, and that reader decides what to load.
					if(Values.FROM_ACTIVITY.equals(ReadBookMode2.class.getName())) {
						Intent intent = new Intent();
						Bundle bd = new Bundle();
						bd.putSerializable(Values.SELECTED_CHAPTER_KEY, listChapter.get(position));
						intent.putExtras(bd);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
					
					if(Values.FROM_ACTIVITY.equals(ReadBook.class.getName())) {
						Intent intent = new Intent();
						Bundle bd = new Bundle();
						bd.putSerializable(Values.SELECTED_CHAPTER_KEY, listChapter.get(position));
						intent.putExtras(bd);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				}
			});
	 }
	 
	 // Index of the current chapter in the list, or 0 if not found
	 private int getPosition() {
		 // Linear scan by chapter id; for example, a never-read book with id -1 matches no row and
		 // gets position 0.
		 for(int i=0; i<listChapter.size(); i++) {
			 if(listChapter.get(i).getChapterId() == currentChapterId)
				 return i;
		 }
		 return 0;
	 }
	 
	
}
