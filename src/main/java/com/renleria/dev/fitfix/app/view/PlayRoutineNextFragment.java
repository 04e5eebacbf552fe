/*
 * Shows the screen between exercises of a played routine, with a replay area on top and a continue
 * area below. onCreateView reads the "nextTitle" argument once and shows it, or the end-of-routine
 * text when it is absent. onClick uses the stored value to choose between moving to the next
 * exercise and ending play, and sends every tap to the host, which must be a PlayRoutineActivity.
 */
package com.renleria.dev.fitfix.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;

public class PlayRoutineNextFragment extends Fragment implements View.OnClickListener{
	
	private TextView mTitle ;
	
	private TextView mNextTitle ;
	
	private ViewGroup mTopButton ;
	
	private ViewGroup mBottomButton ;
	
	private String nextTitleValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_routine_next, container, false);
		mTopButton = (ViewGroup)view.findViewById(R.id.play_routine_next_top);
		mBottomButton = (ViewGroup)view.findViewById(R.id.play_routine_next_bottom);
		mTitle = (TextView)view.findViewById(R.id.play_routine_next_bottom_title);
		mNextTitle = (TextView)view.findViewById(R.id.play_routine_next_bottom_title2);
		mTopButton.setOnClickListener(this);
		mBottomButton.setOnClickListener(this);
		
		// getArguments() is used directly, so the fragment must be created with an arguments
		// Bundle; a missing "nextTitle" key gives null.
		nextTitleValue = getArguments().getString("nextTitle");
		
		// Null and "" both count as empty, so either one switches the panel to its last-exercise
		// form.
		if(!TextUtils.isEmpty(nextTitleValue)){
			mNextTitle.setText(nextTitleValue);
		}else{
			mTitle.setText(R.string.play_routine_end);
			mNextTitle.setText("");
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.play_routine_next_top){
			((PlayRoutineActivity)getActivity()).replay();
		}else if(v.getId()==R.id.play_routine_next_bottom){
			// This is the same emptiness test as in onCreateView, so the bottom label always
			// matches the action taken.
			if(TextUtils.isEmpty(nextTitleValue)){
				((PlayRoutineActivity)getActivity()).playEnd();
			}else{
				((PlayRoutineActivity)getActivity()).replayNext();
			}
		}
		
	}

}
