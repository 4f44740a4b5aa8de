/*
 * Shows a saved book's title, author, last-read place, cover and rating, plus a description that
 * toggles between a trimmed and a full form. It also sends a user rating to the book service. The
 * book comes from the fragment arguments in onCreateView; onViewCreated binds the views and calls
 * showGeneralInfor to fill them. Touching the rating bar opens DialogRatingFragment. doRating then
 * sends the rounded rating on a background thread, and handler folds a successful result back into
 * the bar on the UI thread, sharing the rating field with doRating.
 */
package com.zebra.bookonex.essay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zebra.bookonex.essay.App;
import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.model.IUpdateableFragment;
import com.zebra.bookonex.essay.model.StoreManager;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.parser.RatingParser;
import com.zebra.bookonex.essay.utils.CommonUtils;
import com.zebra.bookonex.essay.utils.ImageLoader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class MyBookOverviewFragment extends Fragment implements View.OnClickListener, IUpdateableFragment {

	private BookObject book;
	private TextView tvTitle;
	private TextView tvAuthor;
	private TextView tvLastRead;
	private TextView tvDescription;
	private ImageView ivDescriptionIndicator;
	private LinearLayout layoutDescription;
	private ImageView ivThumbnail;
	private ImageLoader imageLoader;
	private RatingBar rbRating;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		book = (BookObject)getArguments().getSerializable(Values.SELECTED_BOOK_KEY);
		return inflater.inflate(R.layout.fragment_my_book_overview, container, false);
	}
	
	 public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);	
	        imageLoader  = new ImageLoader(this.getActivity());
	        tvTitle = (TextView)view.findViewById(R.id.tv_title);
	        tvTitle.setSelected(true);
	        tvAuthor = (TextView)view.findViewById(R.id.tv_author);
	        tvLastRead = (TextView)view.findViewById(R.id.tv_last_read);
	        tvDescription = (TextView)view.findViewById(R.id.tv_description);
	        ivDescriptionIndicator = (ImageView)view.findViewById(R.id.iv_description_indicator);
	        layoutDescription = (LinearLayout)view.findViewById(R.id.layout_description);
	        ivThumbnail = (ImageView)view.findViewById(R.id.iv_thumbnail);
	        rbRating = (RatingBar)view.findViewById(R.id.rb_rating);
	        layoutDescription.setOnClickListener(this);
	        
	        // The dialog collects the rating rather than the bar, which showGeneralInfor makes
	        // read-only; returning false leaves the touch event to the bar.
	        rbRating.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Debug.log("rating dialog", "showed");
					DialogRatingFragment dialog = DialogRatingFragment.newInstance();
					dialog.show(getFragmentManager(), "");
					return false;
				}
			});
	        showGeneralInfor();
	        
	 }
	 
	 @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	            // Each tap flips between the full text with a collapse icon and the trimmed text
	            // with an expand icon, and keeps the tag in step so the next tap takes the other
	            // branch.
	            case R.id.layout_description:
	                // tag "1001" = description collapsed, "1002" = expanded
	                if (layoutDescription.getTag().equals("1001")) {
	                    tvDescription.setText(book.getDescription());
	                    ivDescriptionIndicator.setBackgroundResource(R.drawable.ic_action_collapse);
	                    layoutDescription.setTag("1002");
	                } else if (layoutDescription.getTag().equals("1002")) {
	                	// Same trim rule as showGeneralInfor: text over 183 characters keeps its
	                	// first 180 plus " ...", so a 200-character text shows 184 characters,
	                	// while 183 or fewer shows in full.
	                	if((book.getDescription().length()) > 183) {
	                		tvDescription.setText(book.getDescription().substring(0, 180) + " ...");
	                	} else 
	                		tvDescription.setText(book.getDescription());

	                    ivDescriptionIndicator.setBackgroundResource(R.drawable.ic_action_expand);
	                    
	                    layoutDescription.setTag("1001");
	                }
	                break;
	        }
	    }
	 
	 /**
	  * Must run after the views are bound; it also sets the starting collapsed tag that onClick
	  * reads.
	  */
	 private void showGeneralInfor() {
		 	rbRating.setIsIndicator(true);
	        layoutDescription.setTag("1001");
	        tvTitle.setText(book.getTitle());
	        tvAuthor.setText(book.getAuthor());
	        if(Values.READING_MODE == 0) {
	        	// A chapter id of -1 marks a book with no saved reading place in that mode.
	        	if(book.getMode1CurrentChapterId() == -1)
	        		tvLastRead.setText("Never read");
	        	else
	        		tvLastRead.setText("Last read: " + book.getMode1CurrentChapterTitle() + " (Page " + book.getMode1CurrentPage() + " of " + book.getMode1CurrentPageCount() + ")");
	        } else {
	        	if(book.getMode2CurrentChapterId() == -1)
	        		tvLastRead.setText("Never read");
	        	else
	        		tvLastRead.setText("Last read: " + book.getMode2CurrentChapterTitle());
	        }
	        	
	        if((book.getDescription().length()) > 183) {
        		tvDescription.setText(book.getDescription().substring(0, 180) + " ...");
        	} else 
        		tvDescription.setText(book.getDescription());

	        ivDescriptionIndicator.setBackgroundResource(R.drawable.ic_action_expand);
	        ivThumbnail.setTag(book.getThumbnail());
			imageLoader.DisplayImage(book.getThumbnail(), getActivity(), ivThumbnail);
			// parseFloat throws NumberFormatException when the rating level is not numeric text.
			rbRating.setRating(Float.parseFloat(book.getRatingLevel()));
	 }
	 
	/**
	 * Nothing here depends on a category, so the method is left empty to satisfy
	 * IUpdateableFragment.
	 */
	@Override
	public void update(int catId) {
		
	}
	
	/**
	 * Last rating passed to doRating; handler reads it once the send succeeds.
	 */
	private float rating = 0;
	@Override
	public void doRating(float rating) {
		// A zero rating sends nothing and leaves the stored rating as it was.
		if(rating == 0) return;
		this.rating = rating;
		// Rounds half up to a whole star for the service: 3.5 becomes 4 and 3.4 becomes 3.
		int r = (int) (0.5f + rating);
		final String s = "http://bookservice.example/Service.asmx/InsertComment?idBook=" + book.getId() + "&Rate=" + r + "&Content=&username=anonymous&user=YOUR_SERVICE_USER&pass=YOUR_SERVICE_PASSWORD";
		Debug.log("rating dialog", rating + "");
		// The address is logged through StoreManager.hidePassword rather than as built.
		Debug.log("url", StoreManager.hidePassword(s));
		Thread threadUpdateRating = new Thread() {
			
			@Override
			public void run() {
				CommonUtils common = new CommonUtils(App.getContext());
				// When offline, the thread ends without sending any message, so the bar stays
				// unchanged.
				if(common.isOnline()) {
					try {
						URL url = new URL(s);
						InputStream inputStream = url.openStream();
				        Reader reader = new InputStreamReader(inputStream,"UTF-8");
				        InputSource inputSource = new InputSource(reader);
				        inputSource.setEncoding("UTF-8");
				        
				        SAXParserFactory spf = SAXParserFactory.newInstance();
				        spf.setNamespaceAware(true);
				        try {
				        	// Turns off external entity loading; if the parser rejects these
				        	// features, parsing still goes ahead without them.
				        	spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				        	spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				        } catch(Exception ignored) {
				        	// parser does not support these features
				        }
				        SAXParser saxParser = spf.newSAXParser();
				        RatingParser parser = new RatingParser();
				        saxParser.parse(inputSource, parser);
				        // Only this exact message from RatingParser counts as success; any other
				        // reply, or any exception while connecting or parsing, sends 3.
				        if("Insert successfully".equals(parser.message)) {
				        	handler.sendEmptyMessage(2);
				        } else
				        	handler.sendEmptyMessage(3);
				        
					} catch(Exception e) {
						handler.sendEmptyMessage(3);
					}
				}
			}
		};
		threadUpdateRating.start();
	}
	
	// 2 = rating sent successfully, 3 = sending failed
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					// A first rating fills an empty bar; later ones average with the shown value,
					// so a bar at 4 with a new rating of 2 shows 3. Message 3 matches no case and
					// changes nothing.
					if(rbRating.getRating() == 0)
						rbRating.setRating(rating);
					else
						rbRating.setRating((rating + rbRating.getRating()) / 2);
					break;
			}
		}
	};
}
