/*
 * Inflates a fixed layout and exposes its controls through getters: navigation and action buttons,
 * text fields, date and time pickers, an instruction image and a YouTube player view. The hosting
 * screen fills in and wires up these controls, because this view adds no behavior of its own. All
 * lookups happen once, in the constructor.
 */
package walking.nackon.com.superalarmmanager.customView;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.youtube.player.YouTubePlayerView;

import walking.nackon.com.superalarmmanager.R;

/**
 * Waker pick song custom view.
 */
public class WakerPickSong extends FrameLayout {

            /**
             * Each reference is assigned once in attachViews and is null if the layout has no view
             * with that id.
             */
            Button back, next, actionButton1, actionButton2;
            YouTubePlayerView mYouTubePlayerView;
            TextView mTextViewInstructions, extraInfo;
            DatePicker mDatePicker;
            TimePicker mTimePicker;
            private ImageView mImageInstruction;
            EditText messageEditText;




        public WakerPickSong(@NonNull Context context) {
            this(context, null);
        }

        public WakerPickSong(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public WakerPickSong(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }

        public WakerPickSong(@NonNull Context context, @Nullable AttributeSet attrs,
                             @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
            // Each shorter constructor ends here. The four-argument FrameLayout constructor needs
            // API 21 or later.
            super(context, attrs, defStyleAttr, defStyleRes);
            LayoutInflater.from(context).inflate(R.layout.custom_waker_pick_song, this);

            // The lookups must follow the inflation, since findViewById searches only the children
            // that inflate has just added.
            attachViews();

        }

        private void attachViews(){
            back = this.findViewById(R.id.back);
            messageEditText = this.findViewById(R.id.message);
            next = this.findViewById(R.id.next);
            actionButton1 = this.findViewById(R.id.action_buuton1);
            actionButton2 = this.findViewById(R.id.action_buuton2);
            extraInfo = this.findViewById(R.id.extra_info);
            mTextViewInstructions = this.findViewById(R.id.instructions);
            mYouTubePlayerView = this.findViewById(R.id.youtube_player_view);
            mTimePicker = this.findViewById(R.id.time_picker);
            mDatePicker = this.findViewById(R.id.date_picker);
            mImageInstruction = this.findViewById(R.id.waker_instruction_image);
        }

    /**
     * The getters return the live child views, so any change a caller makes shows on screen
     * directly.
     */
    public TextView getTextViewInstructions() {
        return mTextViewInstructions;
    }

            public EditText getMessageEditText() {
        return messageEditText;
    }

            public Button getBackButton() {
                return back;
            }

            public Button getNext() {
                return next;
            }

            public Button getActionButton1() {
                return actionButton1;
            }

            public Button getActionButton2() {
                return actionButton2;
            }

            public TextView getExtraInfo() {
                return extraInfo;
            }

        public TimePicker getTimePicker() {
            return mTimePicker;
        }

        public ImageView getImageInstruction() {
            return mImageInstruction;
        }

        /**
         * The player view is returned as found in the layout; nothing here sets it up or loads a
         * video.
         */
        public YouTubePlayerView getYouTubePlayerView() {
            return mYouTubePlayerView;
        }

        public DatePicker getDatePicker() {
        return mDatePicker;
    }
    }
