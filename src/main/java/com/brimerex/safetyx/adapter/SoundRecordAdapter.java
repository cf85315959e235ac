/*
 * Lists call recordings and plays one at a time through a single shared MediaPlayer, with a
 * per-second counter in the selected row. Tapping a row's info area makes it the selected and
 * playing row, releases any previous player and loads that record's audio URL asynchronously. The
 * play button then toggles start and pause, and the stop button halts playback and hides the row's
 * controls. A daemon Timer posts a message every second, and the handler advances elapsedSeconds
 * while not paused. A long press offers delete, and release() frees the player and stops the
 * timer.
 */
package com.brimerex.safetyx.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.RecordBean;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.ToastUtil;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音列表适配器
 */
public class SoundRecordAdapter extends BaseAdapter {

    private Context context;
    private List<RecordBean> records;
    /**
     * One player serves the whole list; each row tap releases the old one before creating a new
     * one.
     */
    private MediaPlayer player;
    /**
     * True while loading, paused or stopped; it holds the tick counter still and stops onPrepared
     * from starting playback.
     */
    private boolean paused;
    /**
     * Set only by the prepared listener; the play and stop buttons call start or stop on the
     * player only once it is true.
     */
    private boolean prepared;
    private int maxSeconds;
    private Dialog menuDialog;
    private int elapsedSeconds = 0;
    /**
     * Row whose play-time text each tick rewrites; it is null until the first row tap, and ticks
     * are ignored while it is null.
     */
    private SoundRecordViewHolder selectedHolder;
    /**
     * Row whose progress controls are shown; resetPreviousHolder hides or restores them when a row
     * is tapped.
     */
    private SoundRecordViewHolder playingHolder;

    private static final int MSG_UPDATE_TIME = 1;

    public static final String ACTION_RECORD_UPDATE_LIST = "RECORD_UPDATE_LIST";
    public static final String EXTRA_RECORD_BEAN = "RECORD_BEAN";

    /**
     * Built with no Looper argument, the Handler attaches to the looper of the thread that creates
     * the adapter. That is where the text update runs, even though ticks come from the timer
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    if(selectedHolder!=null) {
                        if(!paused) {
                            // Counts while the value is at most maxSeconds, so with maxSeconds 3
                            // it shows 1, 2, 3, 4 and then holds. The text is rewritten every
                            // tick, even while paused.
                            if(elapsedSeconds <= maxSeconds) {
                                elapsedSeconds++;
                            }
                        }
                        selectedHolder.playTimeText.setText(ToastUtil.formatDuration(elapsedSeconds));
                    } else {
                        return;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(MSG_UPDATE_TIME);
        }

    };
    /**
     * Daemon, so its thread does not keep the process alive; only release() cancels it.
     */
    private Timer timer = new Timer(true);


    /**
     * 配置适配器
     *
     * @param context Activity上下文
     * @param records 录音列表
     */
    public SoundRecordAdapter(Context context, List<RecordBean> records) {
        // Ticks start one second after construction and repeat every second for the adapter's
        // whole life, whether or not anything is playing.
        timer.schedule(progressTask, 1000, 1000);
        this.context = context;
        this.records = records;
    }

    public void setRecords(List<RecordBean> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final RecordBean record = records.get(i);
        SoundRecordViewHolder viewHolder;
        if (view == null) {
            viewHolder = new SoundRecordViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.my_sound_record_adapter_item, null);
            viewHolder.recordDateText = (TextView) view.findViewById(R.id.tvRecordDate);
            viewHolder.recordTimeText = (TextView) view.findViewById(R.id.tvRecordTime);

            viewHolder.headImage = (ImageView) view
                    .findViewById(R.id.ivHead);
            viewHolder.userNameText = (TextView) view
                    .findViewById(R.id.tvUserName);
            viewHolder.callIcon = (ImageView) view.findViewById(R.id.ivCallIco);

            viewHolder.durationText = (TextView) view
                    .findViewById(R.id.tvDurationTime);

            viewHolder.recordInfoLayout = (LinearLayout) view.findViewById(R.id.llrecordInfo);
            viewHolder.playProgressLayout = (LinearLayout) view.findViewById(R.id.llPlay);
            viewHolder.playButton = (ImageView) view.findViewById(R.id.ibPlay);
            viewHolder.stopButton = (ImageView)view.findViewById(R.id.ibStop);
            viewHolder.playTimeText = (TextView)view.findViewById(R.id.tvPlayTime);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SoundRecordViewHolder) view.getTag();
        }
        // Every bind resets the displayed play time, since a recycled row may have shown another
        // record's counter.
        viewHolder.playTimeText.setText("0");
        // viewHolder is assigned in two branches and so cannot be captured by the anonymous
        // listeners; this final copy can.
        final SoundRecordViewHolder holder = viewHolder;
        viewHolder.recordInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedHolder = holder;
                // Tapping the row that already shows controls keeps them visible and resets its
                // play icon. Tapping another row hides the previous row's controls and shows this
                // one's.
                if(playingHolder == holder){
                    resetPreviousHolder(true);
                }else {
                    resetPreviousHolder(false);
                    holder.playProgressLayout.setVisibility(View.VISIBLE);
                    playingHolder = holder;
                }

                if (player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                // Cleared so that play or stop presses made before loading finishes do not call
                // start or stop on an unprepared player.
                prepared = false;
                // Starts once loaded if the play button was pressed meanwhile.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        if (!paused) {
                            mp.start();
                        }
                    }
                });
                if (player.isPlaying()) {
                    player.reset();
                }
                try {
                    String playPath = record.getAudio_url();
                    LogUtil.logInfo("=======playPath:" + playPath);
                    player.setDataSource(playPath);
                    // Loads off the UI thread; on IOException the player stays unprepared, is
                    // only logged, and is never started or stopped.
                    player.prepareAsync();
                } catch (IOException e) {
                    LogUtil.logError(e);
                }
                // Loading, not started; the counter waits until the play button is pressed.
                paused = true;
                elapsedSeconds = 0;
            }
        });

        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int secods = record.getRecord_long();
                // Length is in seconds, as the row shows it; less than 1 counts as 1 second.
                if(secods < 1) {
                    secods = 1;
                }
                // Taken afresh from the record on each press, so the counter's cap follows the
                // record in this row.
                maxSeconds = secods;
                if (player.isPlaying()) {
                    paused = true;
                    LogUtil.logInfo("==暂停===");
                    player.pause();
                    holder.playButton.setBackgroundResource(R.drawable.btn_play);
                } else {
                    paused = false;
                    LogUtil.logInfo("==播放===");
                    if (prepared) {
                        player.start();
                    }
                    holder.playButton.setBackgroundResource(R.drawable.btn_suspend);
                }
            }
        });

        viewHolder.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                elapsedSeconds = 0;
                paused = true;
                LogUtil.logInfo("==停止===");
                // MediaPlayer.stop is valid only after preparation, so a press while loading just
                // resets the counter and hides the controls.
                if(player!=null && prepared) {
                    player.stop();
                }
                holder.playButton.setBackgroundResource(R.drawable.btn_play);
                holder.playProgressLayout.setVisibility(View.GONE);
            }
        });

        viewHolder.recordInfoLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A new dialog is built on every long press; its delete button captures position i
                // and the record from this bind.
                menuDialog = new Dialog(context, R.style.voice_dialog_lhs);
                menuDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
                menuDialog.setContentView(R.layout.sound_record_popup_menu);
                Button deleteButton = (Button) menuDialog.findViewById(R.id.btn_MENU_DELETE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The list changes here, but the adapter does not refresh itself; the
                        // broadcast below carries the removed record to whichever receiver handles
                        // the update.
                        records.remove(i);
                        LogUtil.logInfo("=======sendBroadcast=====");
                        Intent intent = new Intent();
                        intent.setAction(ACTION_RECORD_UPDATE_LIST);
                        // Restricting the intent to this package keeps the broadcast from reaching
                        // receivers in other apps.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra(EXTRA_RECORD_BEAN, record);
                        context.sendBroadcast(intent);
                        menuDialog.dismiss();
                    }
                });

                menuDialog.show();// 显示Dialog
                // Returning false leaves the long press unconsumed, so the view can still deliver
                // its normal click when the finger lifts.
                return false;
            }
        });

        String date = record.getRecord_time();
        String[] dates = date.split(" ");
        // Expects a space between date and time, and the time keeps its first five characters
        // (HH:mm from HH:mm:ss). Without a space, both texts are left as they were.
        if (dates.length > 1) {
            String recordDateString = dates[0];
            viewHolder.recordDateText.setText(recordDateString);
            String timeString = dates[1].substring(0, 5);
            viewHolder.recordTimeText.setText(timeString);
        }
        // Call type 1 hides the call icon but keeps its space and shows the caller; every other
        // type shows the icon and the called number.
        if (record.getCall_type() == 1) {
            viewHolder.callIcon.setVisibility(View.INVISIBLE);
            viewHolder.userNameText.setText(record.getCaller());
        } else {
            viewHolder.callIcon.setVisibility(View.VISIBLE);
            viewHolder.userNameText.setText(record.getCalled());
        }
        viewHolder.durationText.setText(ToastUtil.formatDuration(record.getRecord_long()));
        return view;
    }

    /**
     * The first statement always hides the layout, so the inner check always sees GONE. With
     * playing true the layout ends VISIBLE, otherwise GONE. Either way the play icon returns to
     * btn_play, and nothing happens before a row has been tapped.
     */
    private void resetPreviousHolder(boolean playing) {
        if (playingHolder!=null ) {
            playingHolder.playProgressLayout.setVisibility(View.GONE);
            if(playing) {
                if(playingHolder.playProgressLayout.getVisibility()==View.GONE){
                    playingHolder.playProgressLayout.setVisibility(View.VISIBLE);
                }else {
                    playingHolder.playProgressLayout.setVisibility(View.GONE);
                }
            }else{
                playingHolder.playProgressLayout.setVisibility(View.GONE);
            }
            playingHolder.playButton.setBackgroundResource(R.drawable.btn_play);
        }
    }

    /**
     * The only place the player and timer are freed. A cancelled Timer cannot be rescheduled, so
     * the counter stops for good after this call.
     */
    public void release() {
        if (player != null) {
            player.release();
        }
        if (timer!=null) {
            timer.cancel();
        }
    }

    final static class SoundRecordViewHolder {
        TextView recordDateText;
        TextView recordTimeText;
        ImageView headImage;
        TextView userNameText;
        ImageView callIcon;
        TextView durationText;

        LinearLayout recordInfoLayout;
        LinearLayout playProgressLayout;
        ImageView playButton;
        ImageView stopButton;
        TextView playTimeText;
    }

}
