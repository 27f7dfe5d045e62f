/*
 * Playback control page that shows the current audio's category image and name, and sends play,
 * pause, previous, next, volume and favorite commands through KaluControllerFacade. All buttons
 * share one click listener that switches on the view id. A NorretiaDeviceException from any
 * command is caught and dropped, so a failed command leaves the page unchanged. Other code pushes
 * state in through musicChanged, setVolumeProgress and updatePlayPauseBtnState. Favorite changes
 * are also reported to MainOptActivity so that it can update its other pages.
 */
package com.norretia.kalu.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norretia.device.NorretiaDeviceException;
import com.norretia.device.kalu.KaluControllerFacade;
import com.norretia.device.kalu.KaluModeUtil;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.data.MusicListRegistry;
import com.norretia.kalu.utils.NorretiaConstants;

public class PlayCtrlFragment extends Fragment{

	/**
	 * Volume runs from 0 to 31; both the seek bar maximum and the clamp in adjustVolumeCtrlSeekBar
	 * use this value.
	 */
	private static final int SEEK_BAR_MAX_PROGRESS = 31;
	private static final int SEEK_BAR_ONE_STEP_PROGRESS = 1;
	
	private ImageView currentAudioCategoryIv;
	private TextView currentAudioNameTv;
	private Button collectThisAudioBtn, uncollectThisAudioBtn;
	private Button minusVolumeBtn, plusVolumeBtn;
	private Button preBtn, playBtn, pauseBtn, nextBtn;
	/**
	 * Tracks whether the controls are enabled; it starts false, so the first non-null audio
	 * enables them.
	 */
	private boolean pageAvailable ;
	/**
	 * Only stored and read through setPlay and isPlay; button visibility is driven separately by
	 * updatePlayPauseBtnState.
	 */
	private boolean play = false;
	private SeekBar volumeCtrlSeekBar;
	/**
	 * Target of the favorite commands; set by musicChanged and may be null.
	 */
	private AudioEntry currentAudio;

	private View.OnClickListener audioCategoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	private View.OnClickListener pageBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View btn) {
			// A NorretiaDeviceException from any command ends here, with no message shown.
			try {
				switch(btn.getId()){
		    	case R.id.collect_this_audio:
		    		collectCurrentAudio();
		    		break;
		    	case R.id.uncollect_this_audio:
		    		uncollectCurrentAudio();
		    		break;
		    	case R.id.minus_volume_btn:
		    		decreaseVoice();
		    		break;
		    	case R.id.plus_volume_btn:
		    		increaseVoice();
		    		break;
		    	case R.id.pre_btn:
		    		preAudio();
		    		break;
		    	case R.id.play_btn:
		    		playOrPauseAudio(true);
		    		break;
		    	case R.id.pause_btn:
		    		playOrPauseAudio(false);
		    		break;
		    	case R.id.next_btn:
		    		nextAudio();
		    		break;
		    	default:
		    		break;
		    	}
			} catch (NorretiaDeviceException e) {
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_play_ctrl, container, false);
		currentAudioCategoryIv = (ImageView) view.findViewById(R.id.current_audio_category);
		currentAudioNameTv = (TextView) view.findViewById(R.id.current_audio_name);
		collectThisAudioBtn = (Button) view.findViewById(R.id.collect_this_audio);
		uncollectThisAudioBtn = (Button) view.findViewById(R.id.uncollect_this_audio);
		minusVolumeBtn = (Button) view.findViewById(R.id.minus_volume_btn);
		volumeCtrlSeekBar = (SeekBar) view.findViewById(R.id.volume_ctrl_seekbar);
		plusVolumeBtn = (Button) view.findViewById(R.id.plus_volume_btn);
		preBtn = (Button) view.findViewById(R.id.pre_btn);
		playBtn = (Button) view.findViewById(R.id.play_btn);
		pauseBtn = (Button) view.findViewById(R.id.pause_btn);
		nextBtn = (Button) view.findViewById(R.id.next_btn);
		
		volumeCtrlSeekBar.setMax(getMaxVolOfDevice());
		currentAudioCategoryIv.setOnClickListener(audioCategoryClickListener);
		collectThisAudioBtn.setOnClickListener(pageBtnClickListener);
		uncollectThisAudioBtn.setOnClickListener(pageBtnClickListener);
		minusVolumeBtn.setOnClickListener(pageBtnClickListener);
		volumeCtrlSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		plusVolumeBtn.setOnClickListener(pageBtnClickListener);
		preBtn.setOnClickListener(pageBtnClickListener);
		playBtn.setOnClickListener(pageBtnClickListener);
		pauseBtn.setOnClickListener(pageBtnClickListener);
		nextBtn.setOnClickListener(pageBtnClickListener);
		return view;
	}
	
	// 音量调节
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		// Volume is sent only when the finger lifts, so one drag sends one command;
		// onProgressChanged is empty, so setProgress calls from code never send a command.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			try {
				KaluControllerFacade.adjustVolume(seekBar.getProgress());
			} catch (NorretiaDeviceException e) {
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};
	
	private int getMaxVolOfDevice() {
		return SEEK_BAR_MAX_PROGRESS;
	}

	private void collectCurrentAudio() {
		// The registry check runs first. The icons flip and MainOptActivity is told, tagged with
		// this page's constant, only when the device confirms the add.
		if(MusicListRegistry.canAddToFavorite(this.getActivity(), currentAudio)) {
			try {
				boolean addFavoriteResult = KaluControllerFacade.addFavorite(currentAudio);
				if(addFavoriteResult){
					updateCollectUncollectIcons(true);
					((MainOptActivity) getActivity()).updateAudioEntryCollectIcon(NorretiaConstants.MAIN_OPT_PAGE_PLAY_CTRL_FRAGMENT, currentAudio);
				}
			} catch (NorretiaDeviceException e) {
			}
		}
	}
	
	private void uncollectCurrentAudio() {
		try {
			// Unlike collecting, this runs no registry check before the device call.
			boolean removeFavoriteResult = KaluControllerFacade.removeFavorite(this.currentAudio);
			if(removeFavoriteResult){
				updateCollectUncollectIcons(false);
				((MainOptActivity) getActivity()).updateAudioEntryUnCollectIcon(NorretiaConstants.MAIN_OPT_PAGE_PLAY_CTRL_FRAGMENT, currentAudio);
			}
		} catch (NorretiaDeviceException e) {
		}
	}
	
	private void increaseVoice() throws NorretiaDeviceException {
		adjustVolumeCtrlSeekBar(SEEK_BAR_ONE_STEP_PROGRESS);
	}

	private void decreaseVoice() throws NorretiaDeviceException{
		adjustVolumeCtrlSeekBar(-SEEK_BAR_ONE_STEP_PROGRESS);
	}
	
	private void preAudio() throws NorretiaDeviceException {
		KaluControllerFacade.prev();
	}

	/**
	 * On success the visible button switches: playing shows pause and paused shows play. A false
	 * result leaves the buttons as they were.
	 */
	private void playOrPauseAudio(boolean playThisAudio) throws NorretiaDeviceException {
		boolean optResult;
		if(playThisAudio){
			optResult = KaluControllerFacade.play();
		}else{
			optResult = KaluControllerFacade.pause();
		}
		if(optResult){
			updatePlayPauseBtnState(playThisAudio);
		}
	}
	
	private void nextAudio() throws NorretiaDeviceException {
		KaluControllerFacade.next();
	}
	
	/**
	 * Adds the step, clamps to 0..31, moves the bar, then sends the value. Example: at 31, plus
	 * gives 32, which is clamped to 31 and sent again; at 0, minus stays at 0.
	 */
	private void adjustVolumeCtrlSeekBar(int adjustDirection) throws NorretiaDeviceException{
		int currentVolProgress = volumeCtrlSeekBar.getProgress();
		currentVolProgress += adjustDirection;
		if(currentVolProgress < 0){
			currentVolProgress = 0;
		}else if(currentVolProgress > SEEK_BAR_MAX_PROGRESS){
			currentVolProgress = SEEK_BAR_MAX_PROGRESS;
		}
		volumeCtrlSeekBar.setProgress(currentVolProgress);
		KaluControllerFacade.adjustVolume(currentVolProgress);
	}
	
	public void setPlay(boolean play) {
		this.play = play;
	}
	
	public boolean isPlay() {
		return play;
	}
	
	/**
	 * Moves the bar only; no volume command is sent.
	 */
	public void setVolumeProgress(int progress) {
		volumeCtrlSeekBar.setProgress(progress);
	}
	
	/**
	 * Uses the registry's entry looked up by id instead of the entry passed in; an unknown id
	 * gives null, which disables the controls.
	 */
	public void musicChanged(AudioEntry audioEntry) {
		if(audioEntry != null){
			AudioEntry musicByIdFromEntryMap = MusicListRegistry.getMusicByIdFromEntryMap(audioEntry.getId());
			updatePageAudioInfo(musicByIdFromEntryMap);
			setCurrentAudio(musicByIdFromEntryMap);
		}
	}

	/**
	 * Null disables every control; otherwise the controls are re-enabled if needed, and the image,
	 * name and favorite buttons are set from the entry.
	 */
	public void updatePageAudioInfo(AudioEntry audioEntry) {
		if(audioEntry == null){
			updateBtnGroupStatus(false);
		}else{
			if(!pageAvailable){
				updateBtnGroupStatus(true);
			}
			currentAudioCategoryIv.setImageResource(KaluModeUtil.getCategoryImage(audioEntry.getCategory(), true));
			currentAudioNameTv.setText(audioEntry.getName());
			boolean isCollected = MusicListRegistry.isFavoriteAudio(audioEntry.getId());
			updateCollectUncollectIcons(isCollected);
		}
	}
	
	/**
	 * The category image is not included, so it stays clickable.
	 */
	public void updateBtnGroupStatus(boolean isPageAvailable){
		currentAudioNameTv.setEnabled(isPageAvailable);
		collectThisAudioBtn.setEnabled(isPageAvailable);
		uncollectThisAudioBtn.setEnabled(isPageAvailable);
		minusVolumeBtn.setEnabled(isPageAvailable);
		volumeCtrlSeekBar.setEnabled(isPageAvailable);
		plusVolumeBtn.setEnabled(isPageAvailable);
		preBtn.setEnabled(isPageAvailable);
		playBtn.setEnabled(isPageAvailable);
		pauseBtn.setEnabled(isPageAvailable);
		nextBtn.setEnabled(isPageAvailable);
		pageAvailable = isPageAvailable;
	}
	
	/**
	 * Exactly one of the two favorite buttons is visible at a time.
	 */
	public void updateCollectUncollectIcons(boolean isCollected){
		if(isCollected){
			collectThisAudioBtn.setVisibility(View.GONE);
			uncollectThisAudioBtn.setVisibility(View.VISIBLE);
		}else{
			collectThisAudioBtn.setVisibility(View.VISIBLE);
			uncollectThisAudioBtn.setVisibility(View.GONE);
		}
	}
	
	public void updatePlayPauseBtnState(boolean inPlayState){
		if(inPlayState){
			playBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.VISIBLE);
		}else{
			playBtn.setVisibility(View.VISIBLE);
			pauseBtn.setVisibility(View.GONE);
		}
	}
	
	public AudioEntry getCurrentAudio() {
		return currentAudio;
	}

	public void setCurrentAudio(AudioEntry currentAudio) {
		this.currentAudio = currentAudio;
	}

}
