/*
 * Plays piano samples from a 36-key on-screen keyboard drawn as three stacked one-octave rows, and
 * tints the seven notes of the chosen major key. onCreate and onResume create a SoundPool with an
 * 84-entry soundIds list and start SoundLoadTask, which loads the visible keys behind a spinner
 * and then hands off to SoundPreloadTask for the remaining notes. PianoKeyboardView shares
 * soundIds, octaveOffset, keySignatureIndex, activeKeys, canvas and bitmap with the fragment. A
 * touch maps to a key index 0..35, and that index plus octaveOffset*12 selects the sample. onPause
 * releases the pool and onResume rebuilds it.
 */
package com.mivolix.keysigpiano;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PianoFragment extends Fragment {

    /**
     * Names of the 15 key signatures, indexed by keySignatureIndex in step with
     * keySignatureOffsets, each padded to two characters; index 5 is "C ".
     */
    final static String[] keyNames = {"Ab", "A ", "Bb", "B ", "Cb", "C ", "C#", "Db", "D ", "Eb", "E ", "F ", "F#", "Gb", "G "};
    /**
     * Semitone offset of each key's tonic from C, at the same index as keyNames. Enharmonic pairs
     * share a value (Cb and B are -1, C# and Db are 1, F# and Gb are 6), and flat keys below C go
     * negative, down to Ab at -4.
     */
    private final static Integer[] keySignatureOffsets = {-4, -3, -2, -1, -1, 0, 1, 1, 2, 3, 4, 5, 6, 6, 7};
    /**
     * Semitones above the tonic for the seven major-scale degrees; drawKeys adds them to the tonic
     * offset to mark scale keys.
     */
    private final static Integer[] majorScaleSteps = {0, 2, 4, 5, 7, 9, 11};
    /**
     * Index into keyNames and keySignatureOffsets, so valid values are 0..14; read from
     * preferences with default 5, which is C.
     */
    int keySignatureIndex;
    /**
     * Sample id per absolute note 0..83, null until that note is requested; replaced by a fresh
     * all-null list whenever a pool is created.
     */
    ArrayList<Integer> soundIds;
    /**
     * View size in pixels from which buildKeyPaths scales every key shape; zero after onCreate.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Octaves between absolute note 0 and key 0, so key i plays note octaveOffset*12 + i. The
     * default 2 gives notes 24..59, and the keys stay within the 84 slots only for values 0..4.
     */
    int octaveOffset;
    /**
     * Set to 36 in onCreate, giving three rows of 12. Loops divide it by 3 or take 5/12 of it (15
     * black keys), so it must stay a multiple of 12.
     */
    int keyCount;
    TextView keySignatureView;
    TextView topOctaveView;
    TextView middleOctaveView;
    TextView bottomOctaveView;
    PianoKeyboardView pianoView;
    /**
     * Used both as the SoundPool stream limit and as the length of soundIds, one slot per absolute
     * note.
     */
    private static int maxStreams = 84;
    private boolean soundsLoaded;
    /**
     * One flag per key, true for keys in the current major scale; cleared and refilled on each
     * drawKeys call.
     */
    private boolean[] activeKeys;
    private Button octaveUpButton;
    private Button octaveDownButton;
    private Button keySignatureDownButton;
    private Button keySignatureUpButton;
    private Button aboutButton;
    private TextView appTitleView;
    Canvas canvas;
    private SoundPool soundPool;
    Bitmap bitmap;
    private SoundLoadTask loadTask;
    /**
     * Keys held after the last touch event; onTouchEvent compares new touches against this set so
     * a key sounds once per press.
     */
    private Set<Integer> pressedKeys;
    SharedPreferences preferences;

    /**
     * Requests the sample for absolute note keyId (0..83) only once; a non-null slot means it was
     * already requested, and none is requested once onPause() has released the pool. The resource
     * number is keyId + 4, padded to two digits: keyId 3 loads "pedaloffforte1close_07" and keyId
     * 20 loads "pedaloffforte1close_24".
     */
    private synchronized void loadSound(Context context, int keyId) {
        int noteId = 4 + keyId;
        if (soundPool == null || soundIds.get(keyId) != null) {
            return;
        }
        int resourceId;
        if (noteId < 10) {
            resourceId = context.getResources().getIdentifier("pedaloffforte1close_0" + Integer.toString(noteId), "raw", context.getPackageName());
        } else {
            resourceId = context.getResources().getIdentifier("pedaloffforte1close_" + Integer.toString(noteId), "raw", context.getPackageName());
        }
        int id = soundPool.load(context, resourceId, 1);
        soundIds.set(keyId, id);
    }

    /**
     * Requests every remaining note in the background, starting with 24..59 and then moving to the
     * higher and lower ranges. Because loadSound skips slots that are already filled, the keys
     * that SoundLoadTask loaded are not requested again.
     */
    private class SoundPreloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // This order decides which samples are requested first; at the default octave this
            // range repeats SoundLoadTask's 24..59, and loadSound skips those slots.
            for (int i = 24; i < 60; i++) {
                loadSound(getContext(), i);
            }
            for (int i = 60; i < 72; i++) {
                loadSound(getContext(), i);
            }
            for (int i = 12; i < 24; i++) {
                loadSound(getContext(), i);
            }
            //加载更高音区
            for (int i = 72; i < maxStreams; i++) {
                loadSound(getContext(), i);
            }

            //额外加载最低音区
            for (int i = 0; i < 12; i++) {
                loadSound(getContext(), i);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Set once every slot has been requested; SoundPool loads asynchronously, so a sample
            // may still be decoding at this point.
            soundsLoaded = true;
        }
    }

    /**
     * Loads the notes for the visible keys while showing a spinner, then starts SoundPreloadTask;
     * onPause dismisses the spinner when it releases the pool.
     */
    private class SoundLoadTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("启动中 ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Requests absolute notes octaveOffset*12 up to octaveOffset*12 + keyCount - 1, for
            // example 24..59 at the default offset of 2.
            for (int i = 0; i < keyCount; i++) {
                loadSound(getContext(), octaveOffset * 12 + i);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Chained here so that the other notes start loading only after every visible key has
            // been requested.
            new SoundPreloadTask().execute();
        }
    }

    final void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        PackageManager packageManager = getActivity().getPackageManager();
        String myVersionName = "unknown";
        // If the package lookup fails, the version line reads unknown.
        try {
            PackageInfo info = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            myVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        builder.setMessage(Html.fromHtml(
                new StringBuilder()
                        .append(getContext().getString(R.string.about_software_name_label_en))
                        .append("<br>" + getContext().getString(R.string.about_description_label_en))
                        .append("<br><br>" + getContext().getString(R.string.about_software_name_label))
                        .append("<br>" + getContext().getString(R.string.about_description_label))
                        .append("<br><br>" + getContext().getString(R.string.about_software_version_label))
                        .append(" " + myVersionName)
                        .append("<br>" + getContext().getString(R.string.about_copyright_year_company_label))
                        .append(" " + getContext().getString(R.string.about_all_rights_reserved_label))
                        .append("<br><br>" + getContext().getString(R.string.about_for_more_information_label) + " ")
                        .append("<a href=\"http://www.piano-maker.example\">http://www.piano-maker.example</a>")
                        .toString()
                ));
        builder.setPositiveButton("OK", null);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // The message view exists only once the dialog is shown, so the link handling is attached
        // after show().
        dialog.show();
        //使消息文本中的超链接可点击
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Inflates the layout, attaches pianoView when one was built, and fills the labels from the
     * octaveOffset and keySignatureIndex read in onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, parent, false);
        LinearLayout pianoViewLL = view.findViewById(R.id.piano_view_parentLinearLayout);
        // pianoView is built only when onCreate() runs in landscape. In portrait it stays null
        // and nothing is added here.
        if (pianoView != null && pianoViewLL != null) {
            pianoViewLL.addView(pianoView);
        }
        topOctaveView = view.findViewById(R.id.octave_num_top_textView);
        // The rows are numbered octaveOffset+1 to octaveOffset+3 from bottom to top, matching
        // buildKeyPaths, which puts keys 0..11 in the bottom row; at offset 2 the labels read 3, 4
        // and 5.
        topOctaveView.setText(Integer.toString(octaveOffset + 3));
        // Only the top and bottom labels get click listeners; the middle label only displays a
        // number.
        topOctaveView.setOnClickListener(new TopOctaveClickListener(this));
        middleOctaveView = view.findViewById(R.id.octave_num_middle_textView);
        middleOctaveView.setText(Integer.toString(octaveOffset + 2));
        bottomOctaveView = view.findViewById(R.id.octave_num_bottom_textView);
        bottomOctaveView.setText(Integer.toString(octaveOffset + 1));
        bottomOctaveView.setOnClickListener(new BottomOctaveClickListener(this));
        octaveUpButton = view.findViewById(R.id.octave_up_button);
        octaveUpButton.setText(R.string.upper_traiangle);
        octaveUpButton.setOnClickListener(new OctaveUpClickListener(this));
        octaveDownButton = view.findViewById(R.id.octave_down_button);
        octaveDownButton.setText(R.string.down_traiangle);
        octaveDownButton.setOnClickListener(new OctaveDownClickListener(this));
        appTitleView = view.findViewById(R.id.app_title_textView);
        appTitleView.setText(getContext().getString(R.string.about_software_name_label_en) + " " + getContext().getString(R.string.about_software_name_label));
        keySignatureView = view.findViewById(R.id.key_signature_textView);
        //keyNames数组以Ab为起点
        keySignatureView.setText("1 = " + keyNames[keySignatureIndex]);
        keySignatureDownButton = view.findViewById(R.id.key_signature_down_button);
        keySignatureDownButton.setText(R.string.down_traiangle);
        keySignatureDownButton.setOnClickListener(new KeySignatureDownClickListener(this));
        keySignatureUpButton = view.findViewById(R.id.key_signature_up_button);
        keySignatureUpButton.setText(R.string.upper_traiangle);
        keySignatureUpButton.setOnClickListener(new KeySignatureUpClickListener(this));
        aboutButton = view.findViewById(R.id.about_app_button);
        aboutButton.setOnClickListener(new AboutClickListener(this));

        return view;
    }

    /**
     * Draws the keys as three stacked one-octave rows and turns multitouch into note playback. Key
     * shapes are Paths stored in keyPaths by key number, and hit testing uses their bounding
     * boxes. The colours depend on activeKeys (scale membership) and touchedKeys (keys under
     * fingers).
     */
    public class PianoKeyboardView extends View {

        private Paint paint = new Paint();
        // 黑白键区域定义
        private ArrayList<Integer> blackKeyIndices;
        /**
         * Keys under a finger in the latest touch event, used only to choose fill colours; a
         * pointer being lifted is already left out.
         */
        private ArrayList<Integer> touchedKeys;
        private ArrayList<Path> keyPaths;
        private ArrayList<Integer> streamIds;//用于循环使用改变音量（停止已发出声音）的声轨，赋值用
        private ArrayList<Integer> playingKeys;
        /**
         * Next slot in the four-entry streamIds ring. The stream in that slot is stopped before a
         * new note takes it, so at most four notes started here sound at once.
         */
        private int streamIndex;

        public PianoKeyboardView(Context context) {
            super(context);
            //设置线条粗细
            paint.setStrokeWidth(4);
            keyPaths = new ArrayList<Path>();
            // With 36 keys this is 36*5/12 = 15 black keys, five per octave.
            blackKeyIndices = new ArrayList<Integer>(keyCount * 5 / 12);
            touchedKeys = new ArrayList<Integer>(keyCount);
            playingKeys = new ArrayList<Integer>();
            pressedKeys = new HashSet<Integer>();
            streamIds = new ArrayList<Integer>();

            for (int i = 0; i < keyCount; i++) {
                int keyId = i % 12;
                // Positions 1, 3, 6, 8 and 10 of each octave are the sharps above C, D, F, G and
                // A.
                if (keyId == 1 || keyId == 3 || keyId == 6 || keyId == 8 || keyId == 10) {
                    blackKeyIndices.add(i);
                }
            }

            for (int i = 0; i < keyCount; i++) {
                keyPaths.add(new Path());
            }

            // Four null entries mean that no ring slot holds a stream yet.
            for (int i = 0; i < 4; i++) {
                streamIds.add(null);
            }
            streamIndex = 0;

            // Assigns the fragment's canvas field, which drawKeys paints into.
            canvas = new Canvas();
        }

        /**
         * Builds outlines for all keys from viewWidth and viewHeight, so it must run once they
         * hold the view's size. Each row is viewHeight/3 tall with the black keys in its upper
         * half. The octave width is split into seven white keys 24/168 wide, and each black key is
         * 20/168 wide, starting 14/168 into a white slot. At 1680 px, white keys are 240 px wide
         * and C# spans x 140..340.
         */
        public void buildKeyPaths() {
            //黑白键区域定义
            Path cPath = new Path();
            Path dPath = new Path();
            Path ePath = new Path();
            Path sharpPath = new Path();

            // Outline shared by C and F: narrow on top up to the next black key's left edge, and
            // full width in the lower half.
            cPath.moveTo(0, 0);
            cPath.lineTo(14f * viewWidth / 168f, 0);
            cPath.lineTo(14f * viewWidth / 168f, viewHeight / 6f);
            cPath.lineTo(viewWidth / 7f, viewHeight / 6f);
            cPath.lineTo(viewWidth / 7f, viewHeight / 3f);
            cPath.lineTo(0, viewHeight / 3f);
            cPath.lineTo(0, 0);

            // Outline notched on both sides, shared by D, G and A. The top runs from 10/168, where
            // the previous black key ends, to 14/168, where the next one begins.
            dPath.moveTo(10f * viewWidth / 168f, 0);
            dPath.lineTo(14f * viewWidth / 168f, 0);
            dPath.lineTo(14f * viewWidth / 168f, viewHeight / 6f);
            dPath.lineTo(viewWidth / 7f, viewHeight / 6f);
            dPath.lineTo(viewWidth / 7f, viewHeight / 3f);
            dPath.lineTo(0, viewHeight / 3f);
            dPath.lineTo(0, viewHeight / 6f);
            dPath.lineTo(10f * viewWidth / 168f, viewHeight / 6f);
            dPath.lineTo(10f * viewWidth / 168f, 0);
            dPath.offset(viewWidth / 7f, 0);

            // Outline notched only on the left, shared by E and B.
            ePath.moveTo(10f * viewWidth / 168f, 0);
            ePath.lineTo(viewWidth / 7f, 0);
            ePath.lineTo(viewWidth / 7f, viewHeight / 3f);
            ePath.lineTo(0, viewHeight / 3f);
            ePath.lineTo(0, viewHeight / 6f);
            ePath.lineTo(10f * viewWidth / 168f, viewHeight / 6f);
            ePath.lineTo(10f * viewWidth / 168f, 0);
            ePath.offset(2f * viewWidth / 7f, 0);

            //黑键区定义
            sharpPath.addRect(0, 0, 20f * viewWidth / 168f, viewHeight / 6f, Path.Direction.CW);
            // Starts over C# at x 14/168..34/168 of the octave; each later sharp is moved right
            // from the previous one.
            sharpPath.offset(14f * viewWidth / 168f, 0);

            // Walks the 12 keys of one octave. Each shape is shifted to this key's slot, copied to
            // the rows at y 0, viewHeight/3 and 2*viewHeight/3 (keys i, i+12, i+24), and then
            // moved back up, so between keys it keeps only its horizontal offset.
            for (int i = 0; i < keyCount / 3; i++) {
                if (!blackKeyIndices.contains(i)) {
                    if (i == 0 || i == 5) {
                        if (i == 5) {
                            // C to F spans three white keys, so cPath moves 3/7 of the width.
                            cPath.offset(3f * viewWidth / 7f, 0);
                        }
                        keyPaths.get(i).set(cPath);
                        // Uses integer division: a viewHeight of 301 gives rows offset by 100 px,
                        // and the move back up uses the same rounded value, so the shape returns
                        // to y 0.
                        cPath.offset(0, viewHeight / 3);
                        keyPaths.get(i + 12).set(cPath);
                        cPath.offset(0, viewHeight / 3);
                        keyPaths.get(i + 24).set(cPath);
                        cPath.offset(0, -(viewHeight / 3) * 2);
                    }
                    if (i == 2 || i == 7 || i == 9) {
                        if (i == 7) {
                            // dPath starts at D (slot 1/7); G is three slots further and A one
                            // slot after G.
                            dPath.offset(3f * viewWidth / 7f, 0);
                        } else if (i == 9) {
                            dPath.offset(viewWidth / 7f, 0);
                        }
                        keyPaths.get(i).set(dPath);
                        dPath.offset(0, viewHeight / 3);
                        keyPaths.get(i + 12).set(dPath);
                        dPath.offset(0, viewHeight / 3);
                        keyPaths.get(i + 24).set(dPath);
                        dPath.offset(0, -(viewHeight / 3) * 2);
                    }
                    if (i == 4 || i == 11) {
                        if (i == 11) {
                            // ePath starts at E (slot 2/7); B is four slots further.
                            ePath.offset(4f * viewWidth / 7f, 0);
                        }
                        keyPaths.get(i).set(ePath);
                        ePath.offset(0, viewHeight / 3);
                        keyPaths.get(i + 12).set(ePath);
                        ePath.offset(0, viewHeight / 3);
                        keyPaths.get(i + 24).set(ePath);
                        ePath.offset(0, -(viewHeight / 3) * 2);
                    }
                } else {
                    if (i == 3) {
                        // The sharps are one slot apart from C# to D#, two slots from D# to F#
                        // because E and F have no black key between them, and one slot each on to
                        // G# and A#.
                        sharpPath.offset(viewWidth / 7f, 0);
                    } else if (i == 6) {
                        sharpPath.offset(2f * viewWidth / 7f, 0);
                    } else if (i == 8 || i == 10) {
                        sharpPath.offset(viewWidth / 7f, 0);
                    }
                    keyPaths.get(i).set(sharpPath);
                    sharpPath.offset(0, viewHeight / 3);
                    keyPaths.get(i + 12).set(sharpPath);
                    sharpPath.offset(0, viewHeight / 3);
                    keyPaths.get(i + 24).set(sharpPath);
                    sharpPath.offset(0, -(viewHeight / 3) * 2);
                }
            }

            // Swapping the top and bottom rows puts keys 0..11, the lowest notes, at the bottom of
            // the view and keys 24..35 at the top.
            for (int i = 0; i < keyCount / 3; i++) {
                Collections.swap(keyPaths, i, i + 24);
            }
        }

        /**
         * Repaints every key into the fragment's canvas field, not the canvas passed to onDraw. It
         * first marks the seven scale keys in activeKeys, then fills the background and draws the
         * black and white keys.
         */
        protected void drawKeys() {
            for (int i = 0; i < keyCount; i++) {
                if (soundIds.get(i + octaveOffset * 12) == null) {
                    break;
                }
            }
            //分步完成按键绘制，step1
            for (int i = 0; i < keyCount; i++) {
                activeKeys[i] = false;
            }
            for (int scale = 0; scale < 7; scale++) {
                //3 - octaveOffset完成从小字组按键编号到当前八度音组按键编号的转化
                int noteIndex = (3 - octaveOffset) * 12 + keySignatureOffsets[keySignatureIndex] + majorScaleSteps[scale];
                // Degrees outside the keyboard are skipped; at octaveOffset 0 in C the indices are
                // 36..47, so no key is marked.
                if (noteIndex >= 0 && noteIndex < keyCount) {
                    activeKeys[noteIndex] = true;
                }
            }
            //分步完成按键绘制，step2
            canvas.drawColor(Color.rgb(240, 240, 240));
            for (int i = 0; i < keyCount; i++) {
                // One Paint is shared by all keys, so each key sets its style and colour, and
                // every filled key is then outlined in black.
                if (blackKeyIndices.contains(i)) {
                    // Black keys are drawn lighter when touched, and scale black keys use a
                    // different fill from the other black keys.
                    if (activeKeys[i]) {
                        if (touchedKeys.contains(i)) {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.rgb(203, 199, 162));
                        } else {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.rgb(125, 123, 100));
                        }
                    } else {
                        if (touchedKeys.contains(i)) {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.rgb(200, 200, 200));
                        } else {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.rgb(20, 20, 20));
                        }
                    }
                    canvas.drawPath(keyPaths.get(i), paint);
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(keyPaths.get(i), paint);
                } else {
                    // White keys are drawn darker when touched, and scale white keys get a pale
                    // tinted fill.
                    if (activeKeys[i]) {
                        if (touchedKeys.contains(i)) {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.rgb(171, 169, 137));
                        } else {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.rgb(250, 246, 200));
                        }
                    } else {
                        if (touchedKeys.contains(i)) {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.rgb(170, 170, 170));
                        } else {
                            //未按下的普通白键只绘制轮廓
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(Color.BLACK);
                            canvas.drawPath(keyPaths.get(i), paint);
                            continue;
                        }
                    }
                    canvas.drawPath(keyPaths.get(i), paint);
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(keyPaths.get(i), paint);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Once drawKeys has painted the shared canvas, the bitmap is copied onto the view's
            // canvas at the origin.
            drawKeys();
            //将已绘制Bitmap当前画布上
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        /**
         * On each event, recomputes the full set of held keys from every pointer, plays only the
         * keys missing from the previous set, and redraws.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Cancel releases every key. Other actions return false, and the pressed set is left
            // unchanged.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN
                    && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP
                    && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL) return false;

            Set<Integer> newKeys = new HashSet<>(); // Collects the notes currently touched
            touchedKeys.clear();
            Map<Integer, Float> pressureMap = new HashMap<>();
            // Each pointer maps to at most one key; if several boxes contain the point, the last
            // match wins.
            for (int pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
                int actualX = (int) event.getX(pointerIndex);
                int actualY = (int) event.getY(pointerIndex);
                boolean noteTouched = false;
                int touchedIndex = 0;
                boolean isBlackKey = false;
                //首先完成对黑键的触碰检查，若无触碰则再完成对白键的触碰检查
                for (int i = 0; i < keyCount * 5 / 12; i++) {
                    RectF r = new RectF();
                    // Bounding boxes are exact for the rectangular black keys. The box of an
                    // L-shaped white key also covers the area under the neighbouring black keys,
                    // so black keys are tested first and a black hit skips the white loop.
                    keyPaths.get(blackKeyIndices.get(i)).computeBounds(r, true);
                    if (r.contains(actualX, actualY)) {
                        noteTouched = true;
                        isBlackKey = true;
                        touchedIndex = blackKeyIndices.get(i);
                    }
                }
                for (int i = 0; i < keyCount; i++) {
                    if (!isBlackKey && !blackKeyIndices.contains(i)) {
                        RectF r = new RectF();
                        keyPaths.get(i).computeBounds(r, true);
                        if (r.contains(actualX, actualY)) {
                            noteTouched = true;
                            touchedIndex = i;
                        }
                    }
                }
                if (noteTouched) {
                    if (pressureMap.containsKey(touchedIndex)) {
                        pressureMap.put(touchedIndex, Math.max(event.getPressure(pointerIndex),
                                pressureMap.get(touchedIndex)));
                    } else {
                        pressureMap.put(touchedIndex, event.getPressure(pointerIndex));
                    }
                    // A pointer counts as held unless the event is a cancel or this is the pointer
                    // being lifted by UP or POINTER_UP; another finger on the same key still keeps
                    // it held.
                    if (action != MotionEvent.ACTION_CANCEL && (pointerIndex != event.getActionIndex() ||
                            (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP))) {
                        newKeys.add(touchedIndex);
                        touchedKeys.add(touchedIndex);
                    }
                }
            }

            // Only keys not held before start a sound, so keys held through MOVE events do not
            // retrigger. Lifted keys are not stopped: their streams run until their ring slot is
            // reused.
            final Set<Integer> newKeysCopy = new HashSet<>(newKeys);
            newKeysCopy.removeAll(pressedKeys);
            playingKeys.clear();
            for (Iterator<Integer> iterator = newKeysCopy.iterator(); iterator.hasNext(); ) {
                Integer keyNumber = iterator.next();
                // Reusing a ring slot stops whatever that slot was playing; four new keys fill
                // slots 0..3, and a fifth stops the first key's stream.
                if (streamIds.get(streamIndex) != null) {
                    soundPool.stop(streamIds.get(streamIndex));
                }
                playingKeys.add(keyNumber);

                try {
                    // Plays the sample for key k at the current octave with volume 1 on both
                    // sides, priority 1, no loop and normal rate. A slot that is still null throws
                    // on unboxing, and the catch skips that note silently without advancing the
                    // ring.
                    int noteNumber = octaveOffset * 12 + keyNumber;
                    streamIds.set(streamIndex,
                            soundPool.play(
                                    soundIds.get(noteNumber),
                                    1,
                                    1,
                                    1,
                                    0,
                                    1.0f
                            )
                    );
                    streamIndex++;
                    if (streamIndex == 4) {
                        streamIndex = 0;
                    }
                } catch (Exception e) {
                }
            }
            // The new set replaces the old one, so a finger that slides onto another key during
            // MOVE counts as a fresh press there.
            pressedKeys = newKeys;
            invalidate();
            return true;
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // Sound IDs belong to the pool that issued them, so after onPause() releases it every slot
        // is reset to null and reloaded. Synchronized with loadSound, which a task still running
        // may call.
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
            } else {
                soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
            }
            soundIds = new ArrayList<Integer>(maxStreams);
            for (int i = 0; i < maxStreams; i++) {
                soundIds.add(null);
            }
            soundsLoaded = false;
            loadTask = new SoundLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the keyboard bitmap's pixels when the fragment is destroyed.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();

        if (soundPool != null) {
            // Loading stops with the pool, so its spinner goes too; onResume() starts both again.
            loadTask.progressDialog.dismiss();
            soundPool.release();
            // Setting the pool to null is what makes onResume() rebuild it.
            soundPool = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Reads the saved octave and key and creates the sound pool. In landscape it also builds the
     * keyboard view that onCreateView attaches; in portrait it only requests landscape.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //屏幕保持唤醒状态
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        //参数default是程序第一次运行时所取的值
        octaveOffset = preferences.getInt("octave_offset", 2);
        keySignatureIndex = preferences.getInt("jianpu_key_id", 5);

        //设置控制音量的音轨
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must be set before the load task starts and before activeKeys and the keyboard view are
        // sized from it.
        keyCount = 36;

        // Same setup as onResume(), so whichever runs first creates the pool and the other finds
        // it non-null.
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
            } else {
                soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
            }
            soundIds = new ArrayList<>(maxStreams);
            for (int i = 0; i < maxStreams; i++) {
                soundIds.add(null);
            }
            soundsLoaded = false;
            loadTask = new SoundLoadTask();
            loadTask.execute();
        }

        // buildKeyPaths scales every shape by these values, so shapes built while they are zero
        // have no size.
        viewWidth = 0;
        viewHeight = 0;
        //标记属于当前调音阶的键
        if (activeKeys == null) {
            activeKeys = new boolean[keyCount];
        }

        //当前竖屏模式，则切换到横屏模式。让所有模式均以横屏模式呈现
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        //当前为横屏模式
        else {
            // Weight 1 within its LinearLayout parent, together with MATCH_PARENT, sizes the
            // keyboard to fill its container.
            pianoView = new PianoKeyboardView(getActivity().getApplicationContext());
            pianoView.setId(R.id.piano_view);
            pianoView.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams pianoViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pianoViewLayoutParams.weight = 1;
            pianoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pianoViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            pianoView.setLayoutParams(pianoViewLayoutParams);
            pianoView.addOnLayoutChangeListener(new PianoViewLayoutChangeListener(this));
        }
    }
}
