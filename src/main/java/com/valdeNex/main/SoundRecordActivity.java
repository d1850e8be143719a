/*
 * Records microphone audio into AMR files under the external ValdeNex/sound folder and lists the
 * saved files with their sizes. One button switches between startRecord and stopRecord, and a null
 * recorder means idle. listSounds rereads the folder into the adapter's list at creation and after
 * each stop. onDestroy stops a running recording so the file is finished and the recorder
 * released.
 */
package com.valdeNex.main;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 录音: 按一下开始, 再按一下停止, 下面列出录好的文件和大小
 */
public class SoundRecordActivity extends Activity {
	private Button btnRecoder;
	private MediaRecorder recorder;
	private File soundDir;
	String soundPath;
	private List<File> sounds = new ArrayList<File>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soundrecord);
		soundDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValdeNex/sound");
		// mkdirs also creates missing parent folders; its result is ignored, so a folder that
		// already exists is fine.
		soundDir.mkdirs();
		btnRecoder = (Button) findViewById(R.id.btnRecoder);
		btnRecoder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (recorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
		adapter = new BaseAdapter() {
			public int getCount() {
				return sounds.size();
			}

			public Object getItem(int i) {
				return sounds.get(i);
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.soundrecord_item, parent, false);
				}
				File file = sounds.get(i);
				((TextView) view.findViewById(R.id.txtText)).setText(file.getName());
				((TextView) view.findViewById(R.id.txtSize)).setText(Formatter.formatFileSize(SoundRecordActivity.this, file.length()));
				return view;
			}
		};
		((ListView) findViewById(R.id.listView1)).setAdapter(adapter);
		listSounds();
	}

	private void startRecord() {
		// The name is "sound" plus a 14-digit local timestamp. A second recording started within
		// the same second gets the same path.
		soundPath = soundDir.getAbsolutePath() + "/sound" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".amr";
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(soundPath);
		try {
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		recorder.start();
		btnRecoder.setText("停止");
	}

	private void stopRecord() {
		recorder.stop();
		recorder.release();
		// Setting the recorder back to null is what makes the next click start a new recording.
		recorder = null;
		btnRecoder.setText("录音");
		listSounds();
	}

	private void listSounds() {
		sounds.clear();
		File[] files = soundDir.listFiles();
		// File.compareTo compares paths. All names share the "sound" prefix and a fixed-width
		// timestamp, so the list runs from oldest to newest.
		Arrays.sort(files);
		sounds.addAll(Arrays.asList(files));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (recorder != null) {
			stopRecord();
		}
		super.onDestroy();
	}
}
