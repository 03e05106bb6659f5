/*
 * Turns broadcast intents into start-service commands for MediaPlaybackService. Recorder
 * broadcasts flip a static flag that many of the commands below check before starting the service,
 * and an audio-becoming-noisy broadcast pauses playback when the plug-out setting allows it. Media
 * button key events are mapped to command strings, and static fields carry press state from one
 * onReceive call to the next, with mDown pairing each key-down to its key-up. Headset-hook clicks
 * are counted and resolved later by a static Handler. Held fast forward or rewind keys send
 * throttled jump commands, and releasing them sends end_forward_rewind.
 */
package com.miraro.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.miraro.music.utils.MusicUtils;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaplaybackService";
    /**
     * In milliseconds: a held play or togglepause key whose repeat arrives more than this long
     * after the last recorded click posts the long-press message.
     */
    private static final int LONG_PRESS_DELAY = 1000;
    private static final int MSG_LONGPRESS_TIMEOUT = 1;
    /**
     * Set to false by the recorder state query and back to true by the recorder exit broadcast. It
     * starts true, so buttons work before any recorder broadcast arrives.
     */
    private static boolean isMediaButtonOpened = true;
    /**
     * Handler message codes for one, two and three headset-hook clicks, read by handleMessage
     * below.
     */
    private static final int CLICK = 1000;
    private static final int DBCLICK = 1001;
    private static final int TRCLICK = 1002;
    /**
     * Last context seen by onReceive, kept statically so the Handler can build and start service
     * intents after onReceive has returned.
     */
    private static Context context;
    
    /**
     * Returns false when no service instance exists, so the pause paths below fire only when a
     * running service reports that it is playing.
     */
    private boolean isPlaying() {
        boolean ret = false;
        if (MediaPlaybackService.getInstance() != null) {
            ret = MediaPlaybackService.getInstance().isPlaying();
        }
        return ret;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Writes the static field, which refreshes the context that delayed Handler messages will
    	// use.
    	this.context = context;
        String intentAction = intent.getAction();
        Log.d(TAG, "intent receiver:" + intentAction);
        // A recorder query closes the button gate and also pauses playback if it is running.
        if ("com.android.recorder.state.query".equals(intentAction)) {
            Log.d("ly_debug_intent", "com.android.recorder.state.query is recieved : The media button is closed -- false !");
            isMediaButtonOpened = false;
            if (isPlaying()) {
                Intent i = new Intent(context, MediaPlaybackService.class);
                i.setAction("com.android.music.musicservicecommand");
                i.putExtra("command", "pause");
                context.startService(i);
            }
        }
        if ("com.android.recorder.exit".equals(intentAction)) {
            Log.d("ly_debug_intent", "com.android.recorder.state.query is recieved : The media button is opened -- true !");
            isMediaButtonOpened = true;
        }
        // Pausing needs both the user setting and active playback. Because of the else-if, media
        // button events are handled only when the action is something else.
        if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            Log.d(TAG, "becoming noisy");
            if (MusicUtils.isSettingPausePlugOut(context) && isPlaying()) {
                Intent i = new Intent(context, MediaPlaybackService.class);
                i.setAction("com.android.music.musicservicecommand");
                i.putExtra("command", "pause");
                context.startService(i);
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            // A media button intent without a key event is ignored.
            KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventtime = event.getEventTime();

            Log.d(TAG, "Media KeyCode:" + keycode);
            String command = null;
            // An unmapped key code leaves command null, which skips all handling below, including
            // abortBroadcast.
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "stop";
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = "togglepause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = "play";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = "pause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "next";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "previous";
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    command = "fast_forward";
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    command = "rewind";
                    break;
                default:
                    break;
            }

            if (command != null) {
                if (action == KeyEvent.ACTION_DOWN) {
                    // mDown is still set when this down follows an earlier down with no up in
                    // between, meaning the key is being held and is repeating.
                    if (mDown) {
                        // With mLastClickTime 1000 and a repeat at 2100, 2100 - 1000 = 1100 is
                        // greater than 1000, so MSG_LONGPRESS_TIMEOUT is posted with the context
                        // as its object.
                        if (("togglepause".equals(command) || "play".equals(command))
                                && mLastClickTime != 0
                                && eventtime - mLastClickTime > LONG_PRESS_DELAY) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context));
                        } else if ("fast_forward".equals(command)) {
                            long eventTime = event.getEventTime();
                            // Repeats are throttled to one jump every 250 ms, and the jump grows
                            // with the hold time. A hold that began at 5000 and repeats at 5600
                            // sends deltaTime 600. Because mLastForRewTime starts at 0, the first
                            // repeat always passes.
                            if (eventTime - mLastForRewTime > 250) {
                                mLastForRewTime = event.getEventTime();
                                long deltaTime = eventTime - mForwardOrRewindStartTime;
                                doForward(context, deltaTime);
                            }
                        } else if ("rewind".equals(command)) {
                            long eventTime = event.getEventTime();
                            if (eventTime - mLastForRewTime > 250) {
                                mLastForRewTime = event.getEventTime();
                                long deltaTime = eventTime - mForwardOrRewindStartTime;
                                doRewind(context, deltaTime);
                            }
                        }
                    } else if (event.getRepeatCount() == 0) {
                        if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == keycode || KeyEvent.KEYCODE_MEDIA_REWIND == keycode) {
                            // Records when the hold began, so later repeats can work out how far
                            // to jump.
                            mForwardOrRewindStartTime = event.getDownTime();
                        }

                        // This intent is used only in the non-hook branch, because hook clicks are
                        // sent later by the Handler.
                        Intent i = new Intent(context, MediaPlaybackService.class);
                        i.setAction("com.android.music.musicservicecommand");
                        
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // headset hook: one click toggles pause, two skip to next, three go to previous
                            Log.d("ly_denug_thr_btn", "The key code KeyEvent.KEYCODE_HEADSETHOOK happened !");
                            // The first click schedules togglepause 500 ms out. A second click
                            // before that message fires cancels it and schedules next 800 ms out,
                            // and a third click cancels that and sends previous at once. A click
                            // that comes after a message has fired counts as 1 again, because the
                            // handler resets click_times.
                            click_times++;
                            switch(click_times) {
	                            case 1:
	                            	Log.d("ly_denug_thr_btn", "The key code KeyEvent.KEYCODE_HEADSETHOOK happened click ones!");
	                            	mHandler.sendEmptyMessageDelayed(CLICK, 500);
	                            	break;
	                            case 2:
	                            	if(mHandler.hasMessages(CLICK)) {
	                            		Log.d("ly_denug_thr_btn", "The key code KeyEvent.KEYCODE_HEADSETHOOK remove single click message!");
	                            		mHandler.removeMessages(CLICK);
	                            	}
	                            	Log.d("ly_denug_thr_btn", "The key code KeyEvent.KEYCODE_HEADSETHOOK send double click message after 800ms!");
	                            	mHandler.sendEmptyMessageDelayed(DBCLICK, 800);
                            		break;
	                            case 3:
	                            	if(mHandler.hasMessages(DBCLICK)) {
	                            		Log.d("ly_denug_thr_btn", "The key code KeyEvent.KEYCODE_HEADSETHOOK remove double click message!");
	                            		mHandler.removeMessages(DBCLICK);
	                            	}
	                            	Log.d("ly_denug_thr_btn", "The key code KeyEvent.KEYCODE_HEADSETHOOK remove double click message send three clicks message !");
	                            	mHandler.sendEmptyMessage(TRCLICK);
	                            	break;
	                            default:
	                            	break;
                            }
                        } else {
                            i.putExtra("command", command);
                            // The service is started only while the recorder gate is open, but
                            // mLastClickTime is updated either way, so the long-press check still
                            // measures from this press.
                            if(isMediaButtonOpened) {
                                Log.d("ly_debug_intent", "The media button is the opened");
                                context.startService(i);
                            }
                            mLastClickTime = eventtime;
                        }
                        // Marks the key as held until the matching key-up clears it.
                        mDown = true;
                    } else {
                        // Reached on a down with mDown false but a nonzero repeat count, which is
                        // a repeat whose initial down was not seen here.
                        if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == keycode || KeyEvent.KEYCODE_MEDIA_REWIND == keycode) {
                            mForwardOrRewindStartTime = event.getDownTime();
                        }
                        Intent i = new Intent(context, MediaPlaybackService.class);
                        i.setAction("com.android.music.musicservicecommand");
                        // A hook repeat within 300 ms of the last click sends next without the
                        // gate check. It then zeroes mLastClickTime, which stops the long-press
                        // test above from firing off this press.
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK && eventtime - mLastClickTime < 300) {
                            i.putExtra("command", "next");
                            context.startService(i);
                            mLastClickTime = 0;
                        } else {
                            i.putExtra("command", command);
                            if(isMediaButtonOpened) {
                                context.startService(i);
                            }
                            mLastClickTime = eventtime;
                        }
                        mDown = true;
                    }
                } else {
                    // Key-up cancels any pending long-press message and ends the held state.
                    mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT);
                    mDown = false;

                    // Releasing fast forward or rewind resets both timing fields so the next hold
                    // starts fresh, and tells the service the seek is over.
                    if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == keycode || KeyEvent.KEYCODE_MEDIA_REWIND == keycode) {
                        mForwardOrRewindStartTime = 0;
                        mLastForRewTime = 0;
                        Intent i = new Intent(context, MediaPlaybackService.class);
                        i.putExtra("command", "end_forward_rewind");
                        if(isMediaButtonOpened) {
                            context.startService(i);
                        }
                    }
                }

                // Only ordered broadcasts can be aborted, and aborting stops lower-priority
                // receivers from also handling a key that this receiver mapped.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
            }
        }
    }

    /**
     * Sends a rewind command with the held duration in milliseconds as the jump extra, subject to
     * the recorder gate.
     */
    private void doRewind(Context context, long deltaTime) {
        Intent rewindIntent = new Intent(context, MediaPlaybackService.class);
        rewindIntent.putExtra("command", "rewind");
        rewindIntent.putExtra("jump", deltaTime);
        if(isMediaButtonOpened) {
            context.startService(rewindIntent);
        }
    }

    /**
     * Same as doRewind, but sends the fast_forward command.
     */
    private void doForward(Context context, long deltaTime) {
        Intent rewindIntent = new Intent(context, MediaPlaybackService.class);
        rewindIntent.putExtra("command", "fast_forward");
        rewindIntent.putExtra("jump", deltaTime);
        if(isMediaButtonOpened) {
            context.startService(rewindIntent);
        }
    }

    /**
     * When mLastClickTime is 0, no click is recorded, and that disables the long-press check.
     */
    private static long mLastClickTime = 0;
    private static boolean mDown = false;
    private static long mForwardOrRewindStartTime = 0;
    private static long mLastForRewTime = 0;
    /**
     * Headset-hook clicks counted since the last click message fired.
     */
    private static int click_times = 0;
    /**
     * Created when the class is initialised. With no looper given, it binds to the looper of the
     * thread doing that initialisation, and its delayed messages use the static context.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // These commands do not check the recorder gate. Each one resets click_times so the
            // next hook press starts a new count.
            Intent i = new Intent(context, MediaPlaybackService.class);
            i.setAction("com.android.music.musicservicecommand");
            switch (msg.what) {
                case CLICK:
                    i.putExtra("command", "togglepause");
                    context.startService(i);
                    click_times = 0;
                    break;

                case DBCLICK:
                    i.putExtra("command", "next");
                    context.startService(i);
                    click_times = 0;
                    break;
                case TRCLICK:
                    i.putExtra("command", "previous");
                    context.startService(i);
                    click_times = 0;
                    break;
            }
        }
    };
}
