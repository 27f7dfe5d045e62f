/*
 * Title bar page with a status text, a changeable background and a return button that finishes the
 * hosting activity. The public setters use the views found in onCreateView, so they need it to
 * have run first.
 */
package com.norretia.kalu.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norretia.kalu.R;

public class TitleBarFragment extends Fragment{
	
	private TextView returnButton;
	private TextView titleBarActionHint;
	private RelativeLayout titleBarContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_title_bar, container, false);
		titleBarContainer = (RelativeLayout)view.findViewById(R.id.title_bar_container);
		titleBarActionHint = (TextView)view.findViewById(R.id.title_bar_action_hint);
		returnButton = (TextView)view.findViewById(R.id.title_bar_return);
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TitleBarFragment.this.getActivity().finish();
			}
		});
				
		return view;
	}
	
	public void updateTitleStatus(String statusString) {
		titleBarActionHint.setText(statusString);
	}
	
	public void updateTitleBarBg(int bgResource){
		titleBarContainer.setBackgroundResource(bgResource);
	}
	
	/**
	 * The return button is only made visible here; nothing in this class hides it.
	 */
	public void showReturnButton(){
		returnButton.setVisibility(View.VISIBLE);
	}
}
