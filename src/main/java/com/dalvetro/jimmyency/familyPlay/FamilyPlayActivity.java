/*
 * Lets the user pick up to two of six family members by tapping their head images, then opens
 * FamilyPlayingActivity with that choice. Each tap toggles one boolean flag and swaps the image
 * background, and addPlayerCount recounts the flags to enforce the limit of two. The start button
 * turns the flags into six string extras and a list of names, while the rank button opens
 * FamilyRankActivity. Refused choices show a shared Toast and play a short asset clip through one
 * MediaPlayer.
 */
package com.dalvetro.jimmyency.familyPlay;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FamilyPlayActivity extends BaseActivity{
	/**
	 * These six flags are the only record of the selection; the count is never stored, only
	 * recomputed from them.
	 */
	boolean babaSelected;
	boolean mamaSelected;
	boolean gegeSelected;
	boolean didiSelected;
	boolean jiejieSelected;
	boolean meimeiSelected;
	ImageView babaHeadImageView;
	ImageView mamaHeadImageView;
	ImageView gegeHeadImageView;
	ImageView didiHeadImageView;
	ImageView jiejieHeadImageView;
	ImageView meimeiHeadImageView;
	Button familyPlayingStartBtn;
	Button familyRankBtn;
	private Toast mToast;
	/**
	 * Receives the selected names in fixed order baba, mama, gege, didi, jiejie, meimei each time
	 * start is pressed.
	 */
	List<String> selectedPlayers;
	
	/**
	 * Time in milliseconds of the latest canClick call, shared by every caller of canClick.
	 */
	long lastClick = 0;
	/**
	 * One player is reused for every tip clip and reset before each new one.
	 */
	MediaPlayer mp = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_play);
		selectedPlayers = new ArrayList<String>();
		babaSelected = false;
		mamaSelected = false;
		gegeSelected = false;
		didiSelected = false;
		jiejieSelected = false;
		meimeiSelected = false;
		babaHeadImageView = ((ImageView) findViewById(R.id.family_play_top_baba_headbg));
		mamaHeadImageView = ((ImageView) findViewById(R.id.family_play_top_mami_headbg));
		gegeHeadImageView = ((ImageView) findViewById(R.id.family_play_top_gege_headbg));
		didiHeadImageView = ((ImageView) findViewById(R.id.family_play_top_didi_headbg));
		jiejieHeadImageView = ((ImageView) findViewById(R.id.family_play_top_jiejie_headbg));
		meimeiHeadImageView = ((ImageView) findViewById(R.id.family_play_top_meimei_headbg));

		// Listeners are attached only after all six ImageViews are found, since every handler
		// refers to them.
		setPlayerUserHeadClick();
		
		familyPlayingStartBtn = (Button) findViewById(R.id.family_play_bottom_start);
		// canClick runs once here; lastClick is still 0, so the gap is far above 800 ms and the
		// start listener gets attached.
		startFamilyPlaying();
		
		//家庭排行
		familyRankBtn = (Button) findViewById(R.id.family_play_bottom_rank);
		familyRankBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canClick()) {
					Intent intent = new Intent(FamilyPlayActivity.this, FamilyRankActivity.class);
					startActivity(intent);
				}
			}
		});

		// showToast only runs from click handlers, which fire after onCreate returns, so building
		// the toast last still comes before its first use.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	/**
	 * Every head gets the same rule: turning a player on is refused when two are already chosen,
	 * while turning one off always works. Example: with baba and mama on, a tap on gege sees a
	 * count of 2, shows the limit message, plays tip 1 and leaves gege off; a tap on mama turns
	 * her off.
	 */
	public void setPlayerUserHeadClick() {
		babaHeadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!babaSelected) {
					if (addPlayerCount() >= 2) {
						showToast("最多选择两位玩家");
						playTipMsg(1);
						return;
					}
				}
				// The flag flips first, so the background chosen below always matches the new
				// state.
				babaSelected = !babaSelected;
				if (babaSelected) {
					babaHeadImageView.setBackgroundResource(R.drawable.family_father);
				} else {
					babaHeadImageView.setBackgroundResource(R.drawable.family_father_un);
				}
			}
		});
		mamaHeadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mamaSelected) {
					if(addPlayerCount()>=2) {
						showToast("最多选择两位玩家");
						playTipMsg(1);
						return;
					}
				}
				mamaSelected = !mamaSelected;
				if (mamaSelected) {
					mamaHeadImageView.setBackgroundResource(R.drawable.family_mather);
				} else {
					mamaHeadImageView.setBackgroundResource(R.drawable.family_mather_un);

				}
			}
		});
		gegeHeadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!gegeSelected) {
					if(addPlayerCount()>=2) {
						showToast("最多选择两位玩家");
						playTipMsg(1);
						return;
					}
				}
				gegeSelected = !gegeSelected;
				if (gegeSelected) {
					gegeHeadImageView.setBackgroundResource(R.drawable.family_brother);
				} else {
					gegeHeadImageView.setBackgroundResource(R.drawable.family_brother_un);

				}
			}
		});
		didiHeadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!didiSelected) {
					if(addPlayerCount()>=2){
						showToast("最多选择两位玩家");
						playTipMsg(1);
						return;
					}
				}
				didiSelected = !didiSelected;
				if (didiSelected) {
					didiHeadImageView.setBackgroundResource(R.drawable.family_littlebrother);
				} else {
					didiHeadImageView.setBackgroundResource(R.drawable.family_littlebrother_un);
				}
			}
		});
		jiejieHeadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!jiejieSelected) {
					if(addPlayerCount()>=2) {
						showToast("最多选择两位玩家");
						playTipMsg(1);
						return;
					}
				}
				jiejieSelected = !jiejieSelected;
				if (jiejieSelected) {
					jiejieHeadImageView.setBackgroundResource(R.drawable.family_sister);
				} else {
					jiejieHeadImageView.setBackgroundResource(R.drawable.family_sisiter_un);
				}
			}
		});
		meimeiHeadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!meimeiSelected) {
					if(addPlayerCount()>=2) {
						showToast("最多选择两位玩家");
						playTipMsg(1);
						return;
					}
				}
				meimeiSelected = !meimeiSelected;
				if (meimeiSelected) {
					meimeiHeadImageView.setBackgroundResource(R.drawable.family_youngersister);
				} else {
					meimeiHeadImageView.setBackgroundResource(R.drawable.family_youngersister_un);
				}
			}
		});
	}

	/**
	 * Every flag is sent as the string true or false, not a boolean extra, under keys such as
	 * baba_family.
	 */
	public void startFamilyPlaying() {
		if (!canClick()) {
			return;
		}
		familyPlayingStartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nobody selected, it asks for one more player and plays tip 2.
				if (babaSelected || mamaSelected || gegeSelected || didiSelected || jiejieSelected || meimeiSelected) {
					// The head handlers refuse a third selection, so the count arriving here is 1
					// or 2.
					if (addPlayerCount() > 2) {
						showToast("最多选择两位玩家");
					}else {
						Intent intent = new Intent(FamilyPlayActivity.this, FamilyPlayingActivity.class);
						if (babaSelected) {
							selectedPlayers.add("baba");
							intent.putExtra("baba_family", "true");
						}else {
							intent.putExtra("baba_family", "false");
						}
						if (mamaSelected) {
							selectedPlayers.add("mama");
							intent.putExtra("mama_family", "true");
						}else {
							intent.putExtra("mama_family", "false");
						}
						if (gegeSelected) {
							selectedPlayers.add("gege");
							intent.putExtra("gege_family", "true");
						}else {
							intent.putExtra("gege_family", "false");
						}
						if (didiSelected) {
							selectedPlayers.add("didi");
							intent.putExtra("didi_family", "true");
						}else {
							intent.putExtra("didi_family", "false");
						}
						if (jiejieSelected) {
							selectedPlayers.add("jiejie");
							intent.putExtra("jiejie_family", "true");
						}else {
							intent.putExtra("jiejie_family", "false");
						}
						if (meimeiSelected) {
							selectedPlayers.add("meimei");
							intent.putExtra("meimei_family", "true");
						}else {
							intent.putExtra("meimei_family", "false");
						}
						startActivity(intent);
					}
				}else {
					showToast("至少再选择一位玩家");
					playTipMsg(2);
				}
			}
		});
	}

	/**
	 * Returns false when less than 800 ms passed since the previous call, and records the time in
	 * both cases. Example: calls at 1000 and 1500 ms give true then false; a call at 2400 ms is
	 * 900 ms after the last one and gives true.
	 */
	public boolean canClick() {
		boolean flag = true;
		long curClick = System.currentTimeMillis();
		if ((curClick - lastClick) < 800) {
			flag = false;
			lastClick = curClick;
		} else {
			lastClick = curClick;
		}
		return flag;
	}
	
	/**
	 * Recounts the six flags on each call, giving 0 to 6; it only reads them.
	 */
	public int addPlayerCount(){
		int playerCount = 0;
		if(babaSelected)
			playerCount ++;
		if(mamaSelected)
			playerCount ++;
		if(gegeSelected)
			playerCount ++;
		if(didiSelected)
			playerCount ++;
		if(jiejieSelected)
			playerCount ++;
		if(meimeiSelected)
			playerCount ++;
		return playerCount;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Reuses the one Toast, so a new message replaces its text rather than creating another toast.
	 */
	private void showToast(String content) {
		mToast.setText(content);
		mToast.show();
	}

	/**
	 * Type 1 plays the two-player-limit clip and type 2 the one-player-minimum clip from the
	 * assets folder; a call while a clip is still playing is ignored.
	 */
	public void playTipMsg(int type) {
		if (mp.isPlaying())
			return;
		// reset returns the player to its idle state so a new data source can be set after an
		// earlier clip.
		mp.reset();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
		}
		});
		AssetManager assetManager = getAssets();
		String fileName = "";
		switch (type) {
		case 1:
			fileName = "jimmyencyres/twomost.mp3";
			break;
		case 2:
			fileName = "jimmyencyres/oneatleast.mp3";
			break;
		default:
			fileName = "";
			break;
		}
		try {
			// openFd gives an offset and length inside the packaged file, which setDataSource uses
			// to read just this clip.
			AssetFileDescriptor fileDescriptor = assetManager.openFd(fileName);
			mp.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			// prepare is synchronous, so loading finishes on this thread before start.
			mp.prepare();
			mp.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
