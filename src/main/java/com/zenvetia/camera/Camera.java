/*
 * Runs a document camera screen: it opens the device camera through CameraHolder, shows the
 * preview on a SurfaceView, and passes preview frames to a native line detector whose four corners
 * are drawn on a CropView. A tap turns into metering and focus areas and an auto focus. The
 * shutter focuses and then captures, and each accepted JPEG is saved in Global.mDirectory under a
 * fresh UUID that is added to mPageId. In single-shot mode the picture is copied to a _tmp file,
 * processed by an ImageEditTask chosen from the saved mode, and turned into a note page by
 * FinishAsyncTask before PagesView opens; in batch mode the ids pile up until the done button, the
 * page limit or the remind popup hands them to MultiplePagesView. The work moves by messages:
 * mHandler handles first-time init, preview restarts, the screen-on timeout and deferred parameter
 * updates; mCameraHandler applies focus and crop results; m_AddPageFinishHandler steps through
 * saving, processing and leaving.
 */
package com.zenvetia.camera;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.camera.ui.CameraHeadUpDisplay;
import com.zenvetia.camera.ui.GLRootView;
import com.zenvetia.camera.ui.HeadUpDisplay;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.imageprocessingsdk.ImageEditTask;
import com.zenvetia.imageprocessingsdk.PhotoInfo;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainFragment;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.utility.PPJpeg;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Camera extends NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback
{
    private static final String TAG = "Camera";
    private static final int MIN_WIDTH = 1920;
    private static final int MIN_HEIGHT = 1080;
    /**
     * Target picture size for getOptimalPictureSize: an exact 2560x1920 entry is taken at once,
     * and STANDARD_PIXELS (2560 x 1920 = 4,915,200) is the pixel count that other 4:3 candidates
     * are measured against.
     */
    private static final int STANDARD_WIDTH = 2560;
    private static final int STANDARD_HEIGHT = 1920;
    /**
     * The product is formed in int and widened afterwards; 4,915,200 is far below the int limit,
     * so no overflow happens before the multiplication by 1L.
     */
    private static final Long STANDARD_PIXELS = STANDARD_WIDTH * STANDARD_HEIGHT * 1L;
    /**
     * Pixel floor for picture size candidates: 2,073,600 is 1920 x 1080, the product of MIN_WIDTH
     * and MIN_HEIGHT. A size has to exceed it, not just equal it, to be considered.
     */
    private static final Long MIN_PIXELS = 2073600L;

    /**
     * Bit flags for setCameraParameters: the value 4 selects updateCameraParametersPreference, and
     * UPDATE_PARAM_ALL (-1) has every bit set, so it includes that bit.
     */
    private static final int UPDATE_PARAM_PREFERENCE = 4;
    private static final int UPDATE_PARAM_ALL = -1;
    /**
     * Static so that setFocusRect and other classes can reach the crop view. It is assigned in
     * initializeFirstTime and is null before that, which MytouchListener checks before it uses it.
     */
    public static CropView mCropView;
    /**
     * Main-thread handler for focus_finish, change_focus_mode, set_crop and set_crop_fail.
     * SetCropAsyncTask posts its detection result here, and other classes can reach it because the
     * field is static.
     */
    public static Handler mCameraHandler;
    /**
     * Focus state machine kept in mFocusState. autoFocus moves NOT_STARTED to FOCUSING, doSnap
     * during FOCUSING moves it to FOCUSING_SNAP_ON_FINISH, AutoFocusCallback ends in SUCCESS or
     * FAIL, and clearFocusState returns it to NOT_STARTED.
     */
    private static final int FOCUS_NOT_STARTED = 0;
    private static final int FOCUSING = 1;
    private static final int FOCUSING_SNAP_ON_FINISH = 2;
    private static final int FOCUS_SUCCESS = 3;
    private static final int FOCUS_FAIL = 4;
    /**
     * Gate for frame edge detection. PreviewCallback starts a SetCropAsyncTask only while this is
     * true and sets it false at once; mCameraHandler sets it true again on set_crop or
     * set_crop_fail. Through this path, at most one detection is in flight at a time.
     */
    private boolean mCanCrop = true;
    /**
     * Process mode code set in onCreate from the saved mode string: 0 auto, 1 light, 2 doc, 3
     * none, 4 book. jump turns it into an ImageEditTask type, and 3 skips processing. The field is
     * static, so its value outlives this activity.
     */
    public static int mImgaePorcessSetting = 0;
    private FrameLayout mFrame;
    /**
     * Values of mStatus: IDLE (1) and SNAPSHOT_IN_PROGRESS (2). onSnap sets the second and
     * startPreview sets IDLE again, so from capture until the preview restarts, isCameraIdle is
     * false and onSnap ignores further snaps.
     */
    private static final int SNAPSHOT_IN_PROGRESS = 2;
    private SurfaceView mSurfaceView;
    private boolean mPreviewing;
    /**
     * Set at the start of onPause and cleared by onResume only when the loading dialog is not
     * showing. Shutter, preview and JPEG callbacks return at once while it is true.
     */
    private boolean mPausing;
    private ComboPreferences mPreferences;
    /**
     * Message codes for MainHandler. CLEAR_SCREEN_DELAY fires SCREEN_DELAY (2 x 60 x 1000 =
     * 120,000 ms) after the latest keepScreenOnAwhile and drops the keep-screen-on flag.
     */
    private static final int FIRST_TIME_INIT = 2;
    private static final int CLEAR_SCREEN_DELAY = 4;
    private static final int RESTART_PREVIEW = 3;
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;
    private static final int SCREEN_DELAY = 2 * 60 * 1000;
    private int mStatus = IDLE;
    private static final int IDLE = 1;
    /**
     * Set by FinishAsyncTask when it creates a new note; go_to_view_pager passes noteID to
     * PagesView when the pictures went into a new note.
     */
    private Note note;
    private String noteID;
    private CameraHeadUpDisplay mHeadUpDisplay;

    /**
     * Focus indicator images; static so that setFocusRect can position them by margins.
     */
    public static ImageView mDrawOne;
    public static ImageView mDrawTwo;
    public static ImageView mDrawThree;
    /**
     * When true, the next shutter focus event captures at once instead of starting a focus cycle.
     * onResume and every batch capture set it true again; a tap clears it.
     */
    public static boolean mIsautoFocusOnce = true;
    /**
     * Set by a tap. The next shutter focus event then captures at once and clears it, because the
     * tap has already focused.
     */
    public static boolean mIsTouchFocus = false;
    /**
     * Bounds of the preview frame, recorded when attachHeadUpDisplay adds the HUD to it.
     */
    public static Rect mPreviewFrameRect;
    /**
     * Set by ErrorCallback when the camera reports server death; static because ErrorCallback is a
     * static nested class.
     */
    public static boolean mMediaServerDied = false;

    /**
     * Set in surfaceChanged and cleared in surfaceDestroyed. startPreview hands it to
     * setPreviewDisplay as it is, so a preview started before the surface exists has no display
     * until surfaceChanged attaches one.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private android.hardware.Camera mCameraDevice;
    private android.hardware.Camera.Parameters mParameters;
    /**
     * Parameters read once when the device opens. initializeHeadUpDisplay builds the HUD
     * preference group from these rather than from mParameters.
     */
    private android.hardware.Camera.Parameters mInitialParams;
    private boolean mFirstTimeInitialized;
    private int mCameraId;
    private MyOrientationEventListener mOrientationListener;
    // The degrees of the device rotated clockwise from its natural orientation.
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Orientation rounded by the snap2pdf Util, which also takes the previous value; kept separate
     * from mOrientation, which the onOrientationChanged branches use.
     */
    private int mOrientationa = OrientationEventListener.ORIENTATION_UNKNOWN;
    // The orientation compensation for icons and thumbnails. Ex: if the value
    // is 90, the UI components should be rotated 90 degrees counter-clockwise.
    private int mOrientationCompensation = 0;
    /**
     * Acquired in keepMediaProviderInstance and released and nulled in onStop, so at most one
     * client is held between those calls.
     */
    private ContentProviderClient mMediaProviderClient;
    private ShutterButton mShutterButton;
    private FocusRectangle mFocusRectangle;
    private int mFocusState = FOCUS_NOT_STARTED;
    /**
     * Null when creation failed or after onPause. AutoFocusCallback reads it into a local and
     * checks for null before it beeps.
     */
    private ToneGenerator mFocusToneGenerator;
    /**
     * Made new in every onResume that is not holding the loading dialog, and nulled in onPause.
     * The shutter and focus paths call it without a null check.
     */
    private ImageCapture mImageCapture = null;
    private GLRootView mGLRootView;
    private boolean mStartPreviewFail = false;
    /**
     * Capture timings in milliseconds from System.currentTimeMillis, used for latency logs.
     * Several are reset to 0 to mean "not yet recorded".
     */
    private long mFocusStartTime;
    private long mFocusCallbackTime;
    public long mAutoFocusTime;
    private long mShutterCallbackTime;
    public long mShutterLag;
    private long mJpegPictureCallbackTime;
    private long mPostViewPictureCallbackTime;
    private long mRawPictureCallbackTime;
    public long mShutterToPictureDisplayedTime;
    public long mPictureDisplayedToJpegCallbackTime;
    public long mJpegCallbackFinishTime;
    private long mCaptureStartTime;
    /**
     * Parameter update bits gathered by setCameraParametersWhenIdle; they are applied and cleared
     * once the camera is idle, and dropped when the device is closed.
     */
    private int mUpdateSet;
    /**
     * Filled by updateCameraParametersPreference. doSnap and doFocus call equals on mFocusMode, so
     * parameters must have been applied at least once before a shutter or focus event.
     */
    private String mFocusMode;
    private String mSceneMode;

    /**
     * Callback objects reused for every capture. The JPEG callback is the exception: capture makes
     * a new JpegPictureCallback for each takePicture.
     */
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final PreviewCallback mPreviewCallback = new PreviewCallback();
    private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
    private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private final ErrorCallback mErrorCallback = new ErrorCallback();
    /**
     * Rotation passed to ImageManager.addImage. storeImage recomputes it from Util right before
     * each save; the orientation listener also updates it for display rotations 0 and 270.
     */
    public int mPicRotate = 90;
    private final Handler mHandler = new MainHandler();
    /**
     * Created once in onCreate and shown during single-shot processing. onResume checks whether it
     * is showing and keeps the preview stopped while it is.
     */
    private ProgressDialog mLoadingDialog = null;
    /**
     * True after a JPEG callback has accepted at least one picture. The done button, the remind
     * popup's save button and ShowToast hand over ids only while it is set.
     */
    private boolean mIsTakePicture = false;

    /**
     * Streams for the jump and light-mode copies, reassigned for each copy; if opening fails, the
     * old values stay and reach PPUtility.copyFile.
     */
    private FileOutputStream mDestinationFile;
    private FileInputStream mSourceFile;

    private PreferenceInfoManager mInfo;
    /**
     * UUIDs of the pictures taken in this session, in capture order. Each id names <id>.jpg and
     * its _tmp variants in Global.mDirectory. The single-shot paths read index 0.
     */
    private ArrayList<String> mPageId;
    private int mCounter = 0;
    public static Handler m_AddPageFinishHandler = null;
    /**
     * Page count of the target note plus the pictures taken here. JpegPictureCallback accepts a
     * picture only while it is below 199 and otherwise posts pageFull.
     */
    private int m_NotePageSize = 0;
    private Context mContext;
    /**
     * Position for the new page when adding to an existing note, from the insertPageIndex extra;
     * FinishAsyncTask and the hand-over intents pass it on.
     */
    public static int m_WNCamera_InsertIndex = 0;
    private String m_FromNoteID = null;
    /**
     * True when the activity was started with extras, which means pages are added to an existing
     * note; false means the pictures go into a new note.
     */
    public boolean mIsViewPageAddPage = false;
    /**
     * True after any accepted picture. It makes onKeyDown show the remind popup instead of
     * leaving, and it is cleared when the session's pictures are discarded.
     */
    private boolean mHasTakePicture = false;
    /**
     * Request code that onActivityResult checks before it reads the determine extra.
     */
    public final int mCameraStartForResult = 2;
    private RotateImageView mBatchButton;
    private RotateImageView mDoneButton;
    private RotateImageView mOneButton;
    /**
     * Mode strings compared against PreferenceInfoManager.getImageProcessMode in onCreate.
     */
    private final String NONE = "none"; //無處理
    private final String BOOK = "book";//書本
    private final String DOC = "doc";//文件
    private final String LIGHT = "light";//去陰影
    private final String AUTO = "auto";//自動
    private int mTakePictureCount = 0;
    /**
     * Batch mode flag, static and true by default. Only the single-shot button sets it false, and
     * every exit path sets it true again so the next session starts in batch mode.
     */
    public static boolean	isTakeContinuePicture = true;
    /**
     * Window brightness on the 0 to 1 scale, applied only when the system uses automatic
     * brightness.
     */
    private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;
    /**
     * Tone volume on ToneGenerator's 0 to 100 scale, used for the focus beep.
     */
    private static final int FOCUS_BEEP_VOLUME = 60;
    /**
     * Set to 1 by transCoor and back to 0 at the end of setPreviewFocusAreDetect. Both area
     * setters apply a rect only while it is nonzero, so transCoor must run first, then metering,
     * then focus.
     */
    private int mCheckTouchAres = 0;

    private LinearLayout mDetermineBtn;
    private LinearLayout mCancelBtn;
    private PopupWindow mRemindPW;
    private View mViewRemindPW;
    private View mViewRemindForRotatePW;
    private TextView mPicCountTextView;
    private LinearLayout mPicCountLinearLayout;
    private ContentResolver mContentResolver;
    /**
     * Copy of the frame handed to SetCropAsyncTask, cloned so the background task reads its own
     * array while later frames keep arriving.
     */
    private byte[] mYUV;
    /**
     * Last rect from transCoor as left, top, right, bottom in the -1000..1000 camera area space.
     */
    private int[] touch;
    /**
     * Eight ints, four x,y corners in crop view pixels, filled by transPoint and passed to
     * CropView.setCornerRect when set_crop arrives.
     */
    private int[] mCropPoint;

    private ImageEditTask.IPType mIPTyp;

    /**
     * Created in onResume; autoFocusOnce is posted to it from onResume, FIRST_TIME_INIT and each
     * batch capture.
     */
    private Handler mAutoFocusOnceHandler;

    /**
     * Last touch point on the preview frame as x, y in view pixels.
     */
    public static int[] m_static_touchFrame = new int[2];
    /**
     * Focus view box from the last tap: the absolute values of x minus 100 and y plus 100, then a
     * 100 by 100 size. A tap at (50, 300) stores (50, 400, 100, 100).
     */
    public static int[] m_static_Touch_Foucs_view = new int[4];

    // Clears the focus state and triggers one auto focus.
    private final Runnable autoFocusOnce = new Runnable()
    {
        @Override
        public void run()
        {
            // Removes any other pending copy, so posts queued from onResume, FIRST_TIME_INIT and
            // batch capture lead to one focus instead of several.
            mAutoFocusOnceHandler.removeCallbacks(autoFocusOnce);
            clearFocusState();
            doFocus(true);
        }
    };

    /**
     * Builds the layout and preferences, maps the saved process mode, and reads the launch extras.
     * It then opens the camera and starts the preview on a worker thread and joins it, so the
     * device is open before the HUD and settings code needs mInitialParams. The two handlers made
     * here are static and stay in use for the activity's whole life.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.camera);
        mContext = this;
        // Each session starts with an empty per-picture process order list; every batch capture
        // appends the current mode code to it.
        Global.mMultiCameraImageProcessOrder.clear();

        mDrawOne = (ImageView) findViewById(R.id.iv_focus_white);
        mDrawTwo = (ImageView) findViewById(R.id.iv_focus_red);
        mDrawThree = (ImageView) findViewById(R.id.iv_focus_green);
        mFrame = (FrameLayout) findViewById(R.id.frame);

        mFrame.setOnTouchListener(new MytouchListener());

        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);

        mPreferences = new ComboPreferences(this);
        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());
        mCameraId = CameraSettings.readPreferredCameraId(mPreferences);
        mPreferences.setLocalId(this, mCameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        mInfo = PreferenceInfoManager.getInstance(this);

        // The mode string sets both the local static code and the global batch setting to the same
        // number. A string outside these five leaves both at whatever they held before, since both
        // are static.
        switch (mInfo.getImageProcessMode()) {
            case NONE:
                mImgaePorcessSetting = 3;
                Global.mMultiTakeCameraProcessSetting = 3;
                break;
            case BOOK:
                mImgaePorcessSetting = 4;
                Global.mMultiTakeCameraProcessSetting = 4;
                break;
            case DOC:
                mImgaePorcessSetting = 2;
                Global.mMultiTakeCameraProcessSetting = 2;
                break;
            case LIGHT:
                mImgaePorcessSetting = 1;
                Global.mMultiTakeCameraProcessSetting = 1;
                break;
            case AUTO:
                mImgaePorcessSetting = 0;
                Global.mMultiTakeCameraProcessSetting = 0;
                break;
        }

        mCropPoint = new int[8];

        if (mLoadingDialog == null)
        {
            // Non-cancelable, so back can't dismiss it while a single shot is being processed;
            // go_to_view_pager and image_processing_fail dismiss it.
            mLoadingDialog = new ProgressDialog(Camera.this, R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }

        mPageId = new ArrayList<String>();

        if (mIsTakePicture == true) mIsTakePicture = false;

        // Options Bundle 的資料
        Bundle bundle = getIntent().getExtras();
        // Any extras mean pages are added to an existing note: the page count, note id and insert
        // index come from them. A missing key yields 0 for the ints and null for the id.
        if (bundle != null)
        {
            m_NotePageSize = bundle.getInt("NotePageSize");
            Log.d("MyService", "m_NotePageSize:" + m_NotePageSize);
            m_FromNoteID = bundle.getString("noteID");
            m_WNCamera_InsertIndex = bundle.getInt("insertPageIndex");
            mIsViewPageAddPage = true;
        }
        else
        {
            m_NotePageSize = 0;
            mIsViewPageAddPage = false;
        }

        mCameraHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Focus finished: the HUD is enabled again and taps can start a new focus, since
                // MytouchListener only acts in FOCUS_NOT_STARTED.
                if (msg.what == R.id.focus_finish) {
                    mHeadUpDisplay.setEnabled(true);
                    mFocusState = FOCUS_NOT_STARTED;
                }
                else if (msg.what == R.id.change_focus_mode)
                {
                    mHeadUpDisplay.collapse();
                    // update UI
                    clearFocusState();
                    // trigger focusing
                    doFocus(true);
                }
                else if (msg.what == R.id.set_crop)
                {
                    // Applies the corners only while a detection is outstanding (mCanCrop false),
                    // then opens the gate so the next preview frame can start another detection.
                    if (mCanCrop == false)
                    {
                        Log.d("@@@@", "mCameraHandler setCornerRect bf");
                        mCropView.setCornerRect(mCropPoint);
                        Log.d("@@@@", "mCameraHandler setCornerRect af");
                        mCanCrop = true;
                        Log.d("20160331cedarLogb", "mCameraHandler msg.what == R.id.set_crop");
                    }
                }
                else if (msg.what == R.id.set_crop_fail)
                {
                    if (mCanCrop == false)
                    {
                        mCanCrop = true;
                    }
                }
                super.handleMessage(msg);
            }
        };

        // Opens the device and starts the preview off the main thread. mSurfaceHolder is still
        // null here, because the holder callback is added only afterwards, so surfaceChanged
        // attaches the display later. On eng builds a hardware failure is thrown; otherwise it
        // sets mStartPreviewFail for the check after join.
        Thread startPreviewThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    mStartPreviewFail = false;
                    startPreview();
                    Log.d(Global.TAG, "Camera startPreview()");
                }
                catch (CameraHardwareException e)
                {
                    if ("eng".equals(Build.TYPE))
                    {
                        throw new RuntimeException(e);
                    }
                    mStartPreviewFail = true;
                }
            }
        });
        startPreviewThread.start();

        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        // The push-buffers type is required for camera preview on old platform versions and is
        // ignored on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        ViewGroup rootView = (ViewGroup) findViewById(R.id.camera);
        // The control layout must be inflated before initializeFirstTime looks up the shutter,
        // count label and mode buttons by id.
        getLayoutInflater().inflate(R.layout.camera_control, rootView);

        // Make sure camera device is opened.
        try
        {
            // Blocks until the open attempt ends. On failure the fatal error dialog closes the
            // activity and this method returns before m_AddPageFinishHandler is created.
            startPreviewThread.join();
            if (mStartPreviewFail)
            {
                showCameraErrorAndFinish();
                return;
            }
        }
        catch (InterruptedException ex)
        {
            // ignore
        }

        // Drives saving and leaving. Messages arrive from this class and from the image tasks:
        // ioException, pageFull, camera_save_pic_dialog, image_processing_finish,
        // image_processing_fail and go_to_view_pager.
        m_AddPageFinishHandler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                // Storage failure: shows a toast, returns determine=yes to any caller and closes.
                // The chain below does not match ioException, so nothing else runs for it.
                if (msg.what == R.id.ioException)
                {
                	Log.v("birchtest", "照相機輸出問題");
                    Toast.makeText(Camera.this, getString(R.string.Com_IOException), Toast.LENGTH_LONG)
                            .show();
                    Intent intentData = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("determine", "yes");
                    intentData.putExtras(bundle);
                    setResult(RESULT_OK, intentData);
                    finish();
                }
                // Resource ids are nonzero, so only a bare 0 message skips the chain.
                if (msg.what != 0)
                {
                    if (msg.what == R.id.pageFull)
                    {
                        ShowToast();
                    }
                    else if (msg.what == R.id.camera_save_pic_dialog)
                    {
                        jump();
                    }
                    else if (msg.what == R.id.image_processing_fail)
                    {
                        // The shot could not be processed into a page: like a failed write, the
                        // camera tells so and closes.
                        mLoadingDialog.dismiss();
                        Toast.makeText(Camera.this, getString(R.string.Com_IOException), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else if (msg.what == R.id.image_processing_finish)
                    {
                        Log.d(Global.TAG, "Camera R.id.image_processing_finish 準備進入 FinishAsyncTask()");
                        // Light mode leaves its output in _tmp_bright.jpg. That file replaces
                        // _tmp.jpg by delete and copy, so FinishAsyncTask reads the brightened
                        // image from _tmp.jpg. The old file is deleted first because the output
                        // stream opens in append mode.
                        if (mImgaePorcessSetting == 1)
                        {
                            new File(Global.mDirectory + "/" + mPageId.get(0) + "_tmp.jpg").delete();
                            try
                            {
                                mSourceFile = new FileInputStream(Global.mDirectory + "/" + mPageId.get(0) + "_tmp_bright.jpg");
                                mDestinationFile = new FileOutputStream(
                                        Global.mDirectory + "/" + mPageId.get(0) + "_tmp.jpg", true);
                            }
                            catch (FileNotFoundException e)
                            {
                                e.printStackTrace();
                            }

                            PPUtility.copyFile(mSourceFile, mDestinationFile);
                            new File(Global.mDirectory + "/" + mPageId.get(0) + "_tmp_bright.jpg").delete();
                        }

                        // Page creation touches the database and renders images, so it runs in
                        // FinishAsyncTask, which posts go_to_view_pager when done.
                        new FinishAsyncTask().execute();
                    }
                    else if (msg.what == R.id.go_to_view_pager)
                    {

                        // Both branches clear the ids, mark notes as changed and open PagesView.
                        // Adding to a note selects the insert index in the source note; a new note
                        // opens at index 0 with the noteID that FinishAsyncTask set.
                        if (mIsViewPageAddPage == true)
                        {

                            mPageId.clear();
                            Global.mHasAdjustNoteOrPage = true;
                            mLoadingDialog.dismiss();

                            Intent intent = new Intent();
                            // 打包Options Bundle 回傳的資料
                            Bundle bundle = new Bundle();
                            bundle.putString("noteID", m_FromNoteID);
                            bundle.putInt("selectIndex", m_WNCamera_InsertIndex);
                            intent.putExtras(bundle);
                            intent.setClass(Camera.this, PagesView.class);
                            Camera.this.startActivity(intent);
                            finish();
                        }
                        else
                        {
                            mPageId.clear();
                            Global.mHasAdjustNoteOrPage = true;
                            mLoadingDialog.dismiss();

                            Intent intent = new Intent();
                            // 打包Options Bundle 回傳的資料
                            Bundle bundle = new Bundle();
                            bundle.putString("noteID", noteID);
                            bundle.putInt("selectIndex", 0);
                            intent.putExtras(bundle);
                            intent.setClass(Camera.this, PagesView.class);
                            Camera.this.startActivity(intent);
                            finish();
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Acquires the client only when none is held, so repeated resumes reuse one client until
     * onStop releases it.
     */
    private void keepMediaProviderInstance()
    {
        // We want to keep a reference to MediaProvider in camera's lifecycle.
        if (mMediaProviderClient == null)
        {
            mMediaProviderClient = getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

    // Snapshots can only be taken after this is called. It should be called
    // once only. We could have done these things in onCreate() but we want to
    // make preview screen appear as soon as possible.
    private void initializeFirstTime()
    {
        // Guard for repeated FIRST_TIME_INIT messages, which both onResume and surfaceChanged can
        // send, so listeners and the HUD are built once.
        if (mFirstTimeInitialized)
        {
            return;
        }

        // Create orientation listener. This should be done first because it
        // takes some time to get first orientation.
        mOrientationListener = new MyOrientationEventListener(Camera.this);
        mOrientationListener.enable();

        keepMediaProviderInstance();
        mContentResolver = getContentResolver();

        // Initialize shutter button.
        mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);
        mShutterButton.setVisibility(View.VISIBLE);

        mPicCountTextView = (TextView) findViewById(R.id.textview_pic_count);
        mPicCountLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_pic_count);

        mBatchButton = (RotateImageView) findViewById(R.id.btn_camera_batch);

        // Switches to batch mode and swaps both button images to show the choice;
        // JpegPictureCallback reads the static flag at each capture.
        if (mBatchButton != null) mBatchButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mBatchButton.setImageResource(R.drawable.cameramultiple_selector);
                mOneButton.setImageResource(R.drawable.cameraone);
                isTakeContinuePicture = true;
            }
        });

        mOneButton = (RotateImageView) findViewById(R.id.btn_camera_one);

        if (mOneButton != null) mOneButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mBatchButton.setImageResource(R.drawable.cameramultiple);
                mOneButton.setImageResource(R.drawable.cameraone_selector);
                isTakeContinuePicture = false;
            }
        });

        mDoneButton = (RotateImageView) findViewById(R.id.btn_camera_done);

        // Acts only after at least one accepted picture. When adding to a note, it hands over the
        // id list and insert index. Otherwise it first stores a new note under a free title and
        // hands over that note's id. Either way MultiplePagesView takes over and this activity
        // closes.
        if (mDoneButton != null) mDoneButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                isTakeContinuePicture = true;
                if (mIsTakePicture == true)
                {
                    if (mIsViewPageAddPage == true)
                    {
                        Intent intent = new Intent();
                        // 打包Options Bundle 回傳的資料
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isViewPageAddPage", mIsViewPageAddPage);
                        bundle.putInt("isWhichCall", 2);
                        bundle.putString("noteID", m_FromNoteID);
                        intent.putExtra("ArrayPageId", getPageIds());
                        bundle.putInt("insertPageIndex", m_WNCamera_InsertIndex);
                        intent.putExtras(bundle);
                        intent.setClass(Camera.this, MultiplePagesView.class);
                        Camera.this.startActivity(intent);
                        finish();
                    }
                    else
                    {
                        if (mIsViewPageAddPage == false)
                        {

                            Global mGlobal = MainFragment.mGlobal;
                            int noteCount = mGlobal.mDBManger.getTheCategoryNoteCount(Global.mSelectedCategory);
                            String noteID = PPUtility.getUUID();
                            String noteName;
                            m_FromNoteID = noteID;

                            Log.d(Global.TAG, "Camera 新增筆記本 Global.mSelectedCategory: " + Global.mSelectedCategory);
                            if (Global.mSelectedCategory.equals(getString(R.string.Com_all)))
                                noteName = getString(R.string.Com_unclassified);
                            else
                                noteName = Global.mSelectedCategory;//得到Category Name

                            Log.d(Global.TAG, "Camera 新增筆記本 noteName: " + noteName);

                            // Title is the new-document label followed by the category's note
                            // count, raised by one until checkRepeatName reports it free. For
                            // example, with 3 notes and label+3 already taken, label+4 is tried
                            // next.
                            String photocardTitle = getString(R.string.Menu_create_new_doc) + noteCount;
                            boolean nameTaken = true;
                            mGlobal = MainFragment.mGlobal;
                            nameTaken = mGlobal.mDBManger.checkRepeatName(photocardTitle);
                            while (nameTaken)
                            {
                                noteCount++;
                                photocardTitle = getString(R.string.Menu_create_new_doc) + noteCount;
                                mGlobal = MainFragment.mGlobal;
                                nameTaken = mGlobal.mDBManger.checkRepeatName(photocardTitle);
                            }

                            mGlobal = MainFragment.mGlobal;
                            int categoryId = mGlobal.mDBManger.getCategoryId(noteName);
                            // Creation and modification times both take the current timestamp; the
                            // size string is the A4 resource.
                            Note note = new Note(noteID, photocardTitle, PPUtility.currentTimeToUnixTimestamp(),
                                    PPUtility.currentTimeToUnixTimestamp(), String.valueOf(categoryId), 0, "", "", 0,
                                    getString(R.string.size_a4), 0);

                            mGlobal = MainFragment.mGlobal;
                            mGlobal.mDBManger.addNote(note);
                        }

                        Intent intent = new Intent();

                        // 打包Options Bundle 回傳的資料
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isViewPageAdd", mIsViewPageAddPage);
                        bundle.putInt("isWhichCall", 2);
                        bundle.putString("noteID", m_FromNoteID);
                        intent.putExtra("ArrayPageId", getPageIds());
                        intent.putExtras(bundle);
                        intent.setClass(Camera.this, MultiplePagesView.class);
                        Camera.this.startActivity(intent);
                        finish();
                    }
                }
            }
        });

        // Initialize focus UI.
        mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
        // Assigned before updateFocusIndicator and the touch listener can use it; the touch
        // listener returns early while this is null.
        mCropView = (CropView) findViewById(R.id.crop_view);
        updateFocusIndicator();
        initializeScreenBrightness();
        initializeFocusTone();

        // Initialize HUD.
        mHeadUpDisplay = new CameraHeadUpDisplay(this);
        mHeadUpDisplay.setListener(new MyHeadUpDisplayListener());
        initializeHeadUpDisplay();

        // Set before changeHeadUpDisplayState, which attaches the HUD only once this flag is true.
        mFirstTimeInitialized = true;
        changeHeadUpDisplayState();
        addIdleHandler();
    }

    /**
     * Runs ImageManager.ensureOSXCompatibleFolder once, when the main queue next goes idle;
     * returning false removes the idle handler after that run.
     */
    private void addIdleHandler()
    {
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler()
        {
            public boolean queueIdle()
            {
                ImageManager.ensureOSXCompatibleFolder();
                return false;
            }
        });
    }

    /**
     * Redoes what onPause undid: it enables the orientation listener, creates a new tone
     * generator, reattaches the HUD and reacquires the media provider client.
     */
    private void initializeSecondTime()
    {
        // Start orientation listener as soon as possible because it takes
        // some time to get first orientation.
        mOrientationListener.enable();
        initializeFocusTone();
        changeHeadUpDisplayState();
        keepMediaProviderInstance();
    }

    /**
     * Builds the StatFs path from the first two segments of Global.mDirectory split on slashes.
     * For an absolute path such as /storage/emulated/0/App the first segment is empty, so the path
     * is /storage. The result is available blocks times block size, in bytes.
     */
    public long getSystemFreeSize()
    {
        // Free bytes on the storage that holds Global.mDirectory.
        StatFs stat = new StatFs(Global.mDirectory.split("/")[0] + "/" + Global.mDirectory.split("/")[1]);

        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Formats the capture time with the image_file_name_format pattern. storeImage passes this
     * string to ImageManager.addImage, while the file on disk is named by the UUID.
     */
    @SuppressLint("SimpleDateFormat")
    private String createName(long dateTaken) {
        return new SimpleDateFormat(getString(R.string.image_file_name_format)).format(new Date(dateTaken));
    }

    /**
     * Clears the session ids and the static tap flag, which would otherwise carry over to the next
     * camera session.
     */
    @Override
    protected void onDestroy()
    {
        Log.d(Global.TAG, "Camera onDestroy()");
        super.onDestroy();

        mPageId.clear();
        mIsTouchFocus = false;
    }

    /**
     * Handles the reply to request code 2 through its determine extra. "yes" closes, reopening
     * MultiplePagesView when adding to a note. "no" deletes this session's files and resets the
     * controls for a new batch. A null intent leaves determine empty, so neither branch runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == mCameraStartForResult)
        {
            String determine = "";
            if (intent != null)
            {
                Bundle extras = intent.getExtras();
                determine = extras.getString("determine");
            }

            if (determine.equals("yes"))
            {
                mPageId.clear();
                if (mIsViewPageAddPage == true)
                {
                    Intent intent2 = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("noteID", m_FromNoteID);
                    intent2.putExtras(bundle);
                    intent2.setClass(Camera.this, MultiplePagesView.class);
                    Camera.this.startActivity(intent2);

                    finish();
                }
                else
                {
                    finish();
                }
            }
            else if (determine.equals("no"))
            {
                Global.mMultiCameraImageProcessOrder.clear();
                if (mIsViewPageAddPage == false)
                {
                    // In new-note mode, the running page count drops by every discarded picture;
                    // the loop then deletes three files per id.
                    m_NotePageSize -= mPageId.size();
                    for (int i = 0; i < mPageId.size(); i++) {
                        new File(Global.mDirectory + "/" + mPageId.get(i) + ".jpg").delete();
                        new File(Global.mDirectory + "/" + mPageId.get(i) + "_tmp.jpg").delete();
                        new File(Global.mDirectory + "/" + mPageId.get(i) + "_tmp_for_image_process.jpg").delete();
                    }
                    mPageId.clear();
                    mTakePictureCount = 0;
                    mPicCountTextView.setText("");
                    mPicCountLinearLayout.setVisibility(View.INVISIBLE);
                    isTakeContinuePicture = true;
                    mBatchButton.setVisibility(View.VISIBLE);
                    mBatchButton.setImageResource(R.drawable.cameramultiple_selector);
                    mOneButton.setImageResource(R.drawable.cameraone);

                    mOneButton.setEnabled(true);
                    mBatchButton.setEnabled(true);
                    Log.d(Global.TAG, "Camera onActivityResult no 新增筆記本跑這 Global.mMultiTakeCameraProcessSetting: " + Global.mMultiTakeCameraProcessSetting);
                    mIsTakePicture = false;
                    mHasTakePicture = false;
                    mDoneButton.setVisibility(View.INVISIBLE);
                    mShutterButton.setEnabled(true);
                }
                else
                {
                    // In adding mode, the count drops by one while files are still deleted for
                    // every listed id; the batch controls are reset as in the other branch.
                    m_NotePageSize--;
                    for (int i = 0; i < mPageId.size(); i++) {
                        new File(Global.mDirectory + "/" + mPageId.get(i) + ".jpg").delete();
                        new File(Global.mDirectory + "/" + mPageId.get(i) + "_tmp.jpg").delete();
                        new File(Global.mDirectory + "/" + mPageId.get(i) + "_tmp_for_image_process.jpg").delete();
                    }
                    mPageId.clear();
                    mHasTakePicture = false;
                    mDoneButton.setVisibility(View.INVISIBLE);
                    isTakeContinuePicture = true;
                    mBatchButton.setImageResource(R.drawable.cameramultiple_selector);
                	mBatchButton.setEnabled(true);
                    mOneButton.setImageResource(R.drawable.cameraone);
                    mOneButton.setEnabled(true);
                    mShutterButton.setEnabled(true);
                    mTakePictureCount = 0;
                    mPicCountTextView.setText("");
                    mPicCountLinearLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Returns the session list itself, not a copy.
     */
    private ArrayList<String> getPageIds() {
        return mPageId;
    }

    // Called when the note has reached its page limit.
    private void ShowToast()
    {
        // With no accepted picture, the flags are reset and the activity closes without a
        // hand-over.
        if (mIsTakePicture)
        {
            // The lite build flags the limit and drops the newest listed id (and its process
            // order) instead of showing the toast. With pictures left, the flow then continues
            // like the done button. With none, the activity just closes.
            if (Global.mLiteVersion)
            {
                Global.mCameraLiteArriveLimit = true;
                mPageId.remove(mPageId.size() - 1);
                Global.mMultiCameraImageProcessOrder.remove(Global.mMultiCameraImageProcessOrder.size() - 1);
                mIsTakePicture = !mPageId.isEmpty();
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.Menu_can_not_add_page_limited),
                        Toast.LENGTH_SHORT).show();
            }
            isTakeContinuePicture = true;

            if (mIsTakePicture == true)
            {
                if (mIsViewPageAddPage == true)
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isViewPageAddPage", mIsViewPageAddPage);
                    bundle.putInt("isWhichCall", 2);
                    bundle.putString("noteID", m_FromNoteID);
                    intent.putExtra("ArrayPageId", getPageIds());
                    bundle.putInt("insertPageIndex", m_WNCamera_InsertIndex);
                    intent.putExtras(bundle);
                    intent.setClass(Camera.this, MultiplePagesView.class);
                    Camera.this.startActivity(intent);
                    finish();
                }
                else
                {
                    if (mIsViewPageAddPage == false)
                    {
                        // Same new-note step as the done button: a free title is searched and the
                        // note stored with addNote before its id is handed to MultiplePagesView.
                        Global mGlobal = MainFragment.mGlobal;
                        int noteCount = mGlobal.mDBManger.getTheCategoryNoteCount(Global.mSelectedCategory);
                        String noteID = PPUtility.getUUID();
                        String noteName;
                        m_FromNoteID = noteID;

                        Log.d(Global.TAG, "Camera ShowToast() 新增筆記本 Global.mSelectedCategory: " + Global.mSelectedCategory);
                        if (Global.mSelectedCategory.equals(getString(R.string.Com_all)))
                            noteName = getString(R.string.Com_unclassified);
                        else
                            noteName = Global.mSelectedCategory;//得到Category Name

                        String photocardTitle = getString(R.string.Menu_create_new_doc) + noteCount;
                        boolean nameTaken = true;
                        mGlobal = MainFragment.mGlobal;
                        nameTaken = mGlobal.mDBManger.checkRepeatName(photocardTitle);
                        while (nameTaken)
                        {
                            noteCount++;
                            photocardTitle = getString(R.string.Menu_create_new_doc) + noteCount;
                            mGlobal = MainFragment.mGlobal;
                            nameTaken = mGlobal.mDBManger.checkRepeatName(photocardTitle);
                        }

                        Log.d(Global.TAG, "Camera ShowToast() 新增筆記本 noteName: " + noteName);
                        mGlobal = MainFragment.mGlobal;
                        int categoryId = mGlobal.mDBManger.getCategoryId(noteName);
                        Note note = new Note(noteID, photocardTitle, PPUtility.currentTimeToUnixTimestamp(),
                                PPUtility.currentTimeToUnixTimestamp(), String.valueOf(categoryId), 0, "", "", 0,
                                getString(R.string.size_a4), 0);

                        mGlobal = MainFragment.mGlobal;
                        mGlobal.mDBManger.addNote(note);
                    }

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isViewPageAdd", mIsViewPageAddPage);
                    bundle.putInt("isWhichCall", 2);
                    bundle.putString("noteID", m_FromNoteID);
                    intent.putExtra("ArrayPageId", getPageIds());
                    intent.putExtras(bundle);
                    intent.setClass(Camera.this, MultiplePagesView.class);
                    Camera.this.startActivity(intent);
                    finish();
                }
            }
            else
            {
                finish();
            }
        }
        else
        {
            mIsViewPageAddPage = false;
            mHasTakePicture = false;
            isTakeContinuePicture = true;
            finish();
        }
    }

    // Copies the single shot to its _tmp file and starts the chosen image processing.
    private void jump()
    {
        Log.d(Global.TAG, "Camera jump()");
        isTakeContinuePicture = true;
        // Both branches copy <id>.jpg to <id>_tmp.jpg, which the processing task and
        // FinishAsyncTask use. The adding branch also keeps the screen on while processing runs.
        if (mIsViewPageAddPage == false)
        {
            Log.d(Global.TAG, "Camera jump()  if (!mIsViewPageAddPage)   //新增筆記本單拍");
            try
            {
                mSourceFile = new FileInputStream(Global.mDirectory + "/" + mPageId.get(0) + ".jpg");
                mDestinationFile = new FileOutputStream(Global.mDirectory + "/" + mPageId.get(0) + "_tmp.jpg", true);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            PPUtility.copyFile(mSourceFile, mDestinationFile);
            Log.d(Global.TAG, "Camera jump() 複製 _tmp 檔案結束");

            // Mode codes map to ImageEditTask types: 0 is light and clip, 1 light, 2 clip with
            // mDocOrBookCut 0, 4 clip with mDocOrBookCut 1. Mode 3 sets no type and goes straight
            // to image_processing_finish below.
            switch (mImgaePorcessSetting)
            {
                case 0:
                    mIPTyp = ImageEditTask.IPType.LIGHT_AND_CLIP;
                    break;
                case 1:
                    mIPTyp = ImageEditTask.IPType.LIGHT;
                    break;
                case 2:
                    ImageEditTask.mDocOrBookCut = 0;
                    mIPTyp = ImageEditTask.IPType.CLIP;
                    break;
                case 4:
                    ImageEditTask.mDocOrBookCut = 1;
                    mIPTyp = ImageEditTask.IPType.CLIP;
                    break;
            }

            if (mImgaePorcessSetting == 3)
            {
                Message message = new Message();
                message.what = R.id.image_processing_finish;
                m_AddPageFinishHandler.sendMessage(message);
            }
            else
            {
                // The task gets the _tmp path without its extension, built from the last listed
                // id, which in single-shot mode is the same as index 0. The task reports to
                // m_AddPageFinishHandler.
                PhotoInfo photoinfo = new PhotoInfo(Global.mDirectory + "/" + mPageId.get(mPageId.size() - 1) + "_tmp");
                new ImageEditTask(this, mIPTyp, photoinfo, null, m_AddPageFinishHandler, 50).execute();
            }
        }
        else
        {
            try
            {
                mSourceFile = new FileInputStream(Global.mDirectory + "/" + mPageId.get(0) + ".jpg");
                mDestinationFile = new FileOutputStream(Global.mDirectory + "/" + mPageId.get(0) + "_tmp.jpg", true);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            PPUtility.copyFile(mSourceFile, mDestinationFile);

            switch (mImgaePorcessSetting)
            {
                case 0:
                    mIPTyp = ImageEditTask.IPType.LIGHT_AND_CLIP;
                    break;
                case 1:
                    mIPTyp = ImageEditTask.IPType.LIGHT;
                    break;
                case 2:
                    ImageEditTask.mDocOrBookCut = 0;
                    mIPTyp = ImageEditTask.IPType.CLIP;
                    break;
                case 4:
                    ImageEditTask.mDocOrBookCut = 1;
                    mIPTyp = ImageEditTask.IPType.CLIP;
                    break;
            }

            if (mImgaePorcessSetting == 3)
            {
                Message message = new Message();
                message.what = R.id.image_processing_finish;
                m_AddPageFinishHandler.sendMessage(message);
            }
            else
            {
                PhotoInfo photoinfo = new PhotoInfo(Global.mDirectory + "/" + mPageId.get(mPageId.size() - 1) + "_tmp");
                ImageEditTask imageEdit = new ImageEditTask(this, mIPTyp, photoinfo, null, m_AddPageFinishHandler, 50);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                imageEdit.execute();
            }
        }
    }

    /**
     * Handles touches on the preview frame. A single pointer is stored and, when no focus is
     * active, converted by transCoor into metering and focus areas; the focus view box is placed
     * and an auto focus starts. It never consumes the event.
     */
    private class MytouchListener implements View.OnTouchListener
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (mCropView == null || mHeadUpDisplay == null)
            {
                return false;
            }

            int count = event.getPointerCount();
            m_static_touchFrame[0] = (int) event.getX();
            m_static_touchFrame[1] = (int) event.getY();
            if (count == 1)
            {  // 這個是單點觸控的部分
                Log.d(Global.TAG, "Camera MytouchListener onTouch mFocusState: " + mFocusState);
                // Only FOCUS_NOT_STARTED (0) starts a focus. After a focus ends in success or
                // fail, taps are ignored until something clears the state, such as the shutter
                // callback, stopPreview or autoFocusOnce.
                if (mFocusState == 0) { // 0 = FOCUS_NOT_STARTED, 有代表就是以下狀況才執行
                    if (mIsautoFocusOnce == true) mIsautoFocusOnce = false;
                    mIsTouchFocus = true;
                    // transCoor has to run before both setters: it fills touch and sets
                    // mCheckTouchAres, which the setters read, and the focus setter then resets
                    // the flag.
                    setPreviewMeteringAreDetect(transCoor((int) event.getX(), (int) event.getY()));
                    m_static_Touch_Foucs_view[0] =Math.abs((int) event.getX() - 100);
                    m_static_Touch_Foucs_view[1] =Math.abs((int) event.getY() + 100);
                    m_static_Touch_Foucs_view[2] = 100;
                    m_static_Touch_Foucs_view[3] = 100;
                    setPreviewFocusAreDetect(touch);
                    clearFocusState();

                    doFocus(true);
                }
            }
            return false;
        }
    }

    private void changeHeadUpDisplayState() {
        // The HUD is attached only in portrait orientation while the activity
        // is resumed and first-time initialization is done.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT && !mPausing &&
                mFirstTimeInitialized)
        {
            if(mGLRootView == null)
                attachHeadUpDisplay();
        }
        else
        {
            if(mGLRootView != null)
                detachHeadUpDisplay();
        }
    }

    /**
     * Pushes fixed flash and focus values to the HUD under their preference keys;
     * updateSceneModeInHud passes nulls when the scene mode is auto.
     */
    private void overrideHudSettings(final String flashMode, final String focusMode) {
        mHeadUpDisplay.overrideSettings("pref_camera_flashmode_key", flashMode, "pref_camera_focusmode_key",
                focusMode);
    }

    private void updateSceneModeInHud()
    {
        // If scene mode is set, we cannot set flash mode and focus mode,
        // instead, we read it from driver
        if (!Parameters.SCENE_MODE_AUTO.equals(mSceneMode))
        {
            overrideHudSettings(mParameters.getFlashMode(), mParameters.getFocusMode());
        }
        else
        {
            overrideHudSettings(null, null);
        }
    }

    /**
     * Builds the HUD preferences from mInitialParams, so ensureCameraDevice must have run before
     * this; updateSceneModeInHud may also read mParameters.
     */
    private void initializeHeadUpDisplay()
    {
        CameraSettings settings = new CameraSettings(this, mInitialParams);
        mHeadUpDisplay.initialize(this, settings.getPreferenceGroup(R.xml.camera_preferences),
                mOrientationCompensation);

        updateSceneModeInHud();
    }

    /**
     * Creates a new GLRootView on every attach. detachHeadUpDisplay removes it and nulls the
     * field, and changeHeadUpDisplayState uses that null as its attached flag.
     */
    private void attachHeadUpDisplay()
    {
        mHeadUpDisplay.setOrientation(mOrientationCompensation);
        mGLRootView = new GLRootView(this);
        mGLRootView.setContentPane(mHeadUpDisplay);

        FrameLayout previewFrame = (FrameLayout) findViewById(R.id.frame);
        if(previewFrame != null)
        {
            mPreviewFrameRect = new Rect(previewFrame.getLeft(), previewFrame.getTop(), previewFrame.getRight(), previewFrame.getBottom());
            previewFrame.addView(mGLRootView);
        }
    }

    private void detachHeadUpDisplay()
    {
        mHeadUpDisplay.collapse();
        ((ViewGroup)mGLRootView.getParent()).removeView(mGLRootView);
        mGLRootView = null;
    }

    /**
     * Snaps degrees to the nearest multiple of 90 and wraps 360 to 0, with ties at 45 rounding up:
     * 44 gives 0, 45 gives 90, and 350 gives 395 / 90 * 90 = 360, then 360 % 360 = 0.
     */
    public static int roundOrientation(int orientation) {
        return ((orientation + 45) / 90 * 90) % 360;
    }

    /**
     * Turns sensor readings into the rounded device orientation. From it, the listener updates
     * button and HUD rotation, mPicRotate, and the rotation of the count label and remind popup
     * views.
     */
    private class MyOrientationEventListener
            extends OrientationEventListener {
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == ORIENTATION_UNKNOWN)
            {
                return;
            }
            mOrientation = roundOrientation(orientation);
            mOrientationa = com.zenvetia.snap2pdf.camera.Util.roundOrientation(orientation,mOrientationa);

            // Rotate the camera icons if the camera orientation is different
            // from the default display orientation.
            int orientationCompensation = mOrientation + Util.getDisplayRotation(Camera.this);
            int orientationCompensationa = com.zenvetia.snap2pdf.camera.Util.getDisplayRotation(Camera.this);

            if (mOrientationCompensation != orientationCompensation) {
                mOrientationCompensation = orientationCompensation;
                setOrientationIndicator(mOrientationCompensation);
                // Update HeadUpDisplay
                mHeadUpDisplay.setOrientation(mOrientationCompensation);
            }
            Log.d(Global.TAG, "Camera orientationCompensation: " + orientationCompensationa);
            // With display rotation 0, mPicRotate is the orientation plus 90 wrapped (0 to 90, 90
            // to 180, 180 to 270, 270 to 0), and the label turns by 360 minus the orientation,
            // with 0 for 0.
            if (orientationCompensationa == 0)
            {// 0度
                if (mOrientation == 0)
                {
                    mPicRotate = 90;
                    mPicCountTextView.setRotation(0);
                    // The popup views exist only after showRemindPWindow has run once, so they are
                    // rotated only when present.
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(0);
                        mViewRemindForRotatePW.setRotation(0);
                    }
                }
                else if (mOrientation == 90)
                {
                    mPicRotate = 180;
                    mPicCountTextView.setRotation(270);
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(270);
                        mViewRemindForRotatePW.setRotation(270);
                    }
                }
                else if (mOrientation == 180)
                {
                    mPicRotate = 270;
                    mPicCountTextView.setRotation(180);
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(180);
                        mViewRemindForRotatePW.setRotation(180);
                    }
                }
                else if (mOrientation == 270)
                {
                    mPicRotate = 0;
                    mPicCountTextView.setRotation(90);
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(90);
                        mViewRemindForRotatePW.setRotation(90);
                    }
                }
            }
            else if (orientationCompensationa == 90)
            {// 90度
                if (mOrientation == 0)
                {
                    mPicCountTextView.setRotation(270);
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(270);
                        mViewRemindForRotatePW.setRotation(270);
                    }
                }
                else if (mOrientation == 90)
                {
                    mPicCountTextView.setRotation(180);
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(180);
                        mViewRemindForRotatePW.setRotation(180);
                    }
                }
                else if (mOrientation == 180)
                {
                    mPicCountTextView.setRotation(90);
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(90);
                        mViewRemindForRotatePW.setRotation(90);
                    }
                }
                else if (mOrientation == 270)
                {
                    mPicCountTextView.setRotation(0);
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(0);
                        mViewRemindForRotatePW.setRotation(0);
                    }
                }
            }
            else if (orientationCompensationa == 270)
            {// 270度
                if (mOrientation == 0)
                {
                    mPicRotate = 0;
                    mPicCountTextView.setRotation(90);
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(90);
                        mViewRemindForRotatePW.setRotation(90);
                    }
                }
                else if (mOrientation == 90)
                {
                    mPicRotate = 90;
                    mPicCountTextView.setRotation(0);
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(0);
                        mViewRemindForRotatePW.setRotation(0);
                    }
                }
                else if (mOrientation == 180)
                {
                    mPicRotate = 180;
                    mPicCountTextView.setRotation(270);
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(270);
                        mViewRemindForRotatePW.setRotation(270);
                    }
                }
                else if (mOrientation == 270)
                {
                    mPicRotate = 270;
                    mPicCountTextView.setRotation(180);
                    if (mViewRemindPW != null)
                    {
                        mViewRemindPW.setRotation(180);
                        mViewRemindForRotatePW.setRotation(180);
                    }
                }
            }
        }
    }

    /**
     * Rotates the four round buttons by the same compensation degrees, looking each up by id on
     * every call.
     */
    private void setOrientationIndicator(int degree) {
        RotateImageView batch_btn = (RotateImageView) findViewById(R.id.btn_camera_batch);
        batch_btn.setDegree(degree);

        RotateImageView one_btn = (RotateImageView) findViewById(R.id.btn_camera_one);
        one_btn.setDegree(degree);

        RotateImageView done_btn = (RotateImageView) findViewById(R.id.btn_camera_done);
        done_btn.setDegree(degree);

        RotateImageView shutter_btn = (RotateImageView) findViewById(R.id.shutter_button);
        shutter_btn.setDegree(degree);
    }

    /**
     * Required by View.OnClickListener; each button gets its own listener in initializeFirstTime
     * instead.
     */
    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (mMediaProviderClient != null)
        {
            mMediaProviderClient.release();
            mMediaProviderClient = null;
        }

    }


    /**
     * Reacts to shutter press and release. A pending one-shot or tap focus turns the event into an
     * immediate capture and clears its flag. Otherwise press starts and release cancels an auto
     * focus through doFocus. A second onSnap during a snapshot returns at once.
     */
    @Override
    public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
        if (mPausing) {
            return;
        }
        if (b.getId() == R.id.shutter_button)
        {
            if (mIsautoFocusOnce)
            {
                mImageCapture.onSnap();
                if (mIsautoFocusOnce) mIsautoFocusOnce = false;
            }
            else if (mIsTouchFocus)
            {
                mImageCapture.onSnap();
                mIsTouchFocus = false;
            }
            else
            {
                doFocus(pressed);
            }
        }
    }

    /**
     * Click goes to doSnap, which captures now or defers to the focus callback depending on
     * mFocusState and the focus mode.
     */
    @Override
    public void onShutterButtonClick(ShutterButton b) {
        if (mPausing) {
            return;
        }

        if (b.getId() == R.id.shutter_button) {
            doSnap();
        }
    }

    /**
     * Any Throwable from the constructor leaves the field null, and the beep is then skipped.
     */
    private void initializeFocusTone() {
        // Initialize focus tone generator.
        try {
            mFocusToneGenerator = new ToneGenerator(
                    AudioManager.STREAM_SYSTEM, FOCUS_BEEP_VOLUME);
        } catch (Throwable ex) {
            Log.w(TAG, "Exception caught while creating tone generator: ", ex);
            mFocusToneGenerator = null;
        }
    }

    private void initializeScreenBrightness() {
        // Overwrite the brightness only when automatic brightness is on.
        if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Window win = getWindow();
            if (win != null) {
                WindowManager.LayoutParams winParams = win.getAttributes();
                if (winParams != null) {
                    // Overrides the system level only for this window.
                    winParams.screenBrightness = DEFAULT_CAMERA_BRIGHTNESS;
                    win.setAttributes(winParams);
                }
            }
        }
    }

    /**
     * Recreates the one-shot focus handler, re-arms the one-shot capture, then takes one of two
     * paths. While the single-shot dialog is up, the preview stays stopped. Otherwise pausing
     * ends, a new ImageCapture is made, the preview restarts if needed and first or repeat init
     * runs. A one-shot focus is posted 1.5 s later once the HUD exists.
     */
    @Override
    protected void onResume()
    {

        super.onResume();
        Log.d(Global.TAG, "Camera onResume()");
        if (mAutoFocusOnceHandler == null) mAutoFocusOnceHandler = new Handler();
        // Re-arms the one-shot capture, so the first shutter press after resuming captures without
        // its own focus cycle.
        if (mIsautoFocusOnce == false) mIsautoFocusOnce = !mIsautoFocusOnce;
        if (mLoadingDialog.isShowing())
        {
            //關掉 preview
            stopPreview();
        }
        else
        {
            mPausing = false;
            mJpegPictureCallbackTime = 0;

            mImageCapture = new ImageCapture();

            // Start the preview if it is not started.
            if (!mPreviewing && !mStartPreviewFail)
            {
                // On failure the error dialog is already showing, so the rest of resume is
                // skipped.
                if (!restartPreview())
                {
                    return;
                }
            }

            // Without a surface yet, init waits for surfaceChanged, which sends the same message
            // or calls initializeSecondTime itself.
            if (mSurfaceHolder != null)
            {
                if (!mFirstTimeInitialized)
                {
                    mHandler.sendEmptyMessage(FIRST_TIME_INIT);
                }
                else
                {
                    initializeSecondTime();
                }
            }
            keepScreenOnAwhile();
        }

        if (mHeadUpDisplay != null) {
            mAutoFocusOnceHandler.postDelayed(autoFocusOnce, 1500);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        changeHeadUpDisplayState();
    }

    /**
     * mPausing is set first so callbacks that check it return early during teardown, and the
     * preview stops before the device goes back to CameraHolder. changeHeadUpDisplayState then
     * sees mPausing and detaches the HUD.
     */
    @Override
    protected void onPause() {
        mPausing = true;
        stopPreview();
        // Close the camera now because other activities may need to use it.
        closeCamera();
        resetScreenOn();

        changeHeadUpDisplayState();
        if (mFirstTimeInitialized)
        {
            mOrientationListener.disable();
        }

        if (mFocusToneGenerator != null) {
            mFocusToneGenerator.release();
            mFocusToneGenerator = null;
        }
        mImageCapture = null;

        // Remove the messages in the event queue.
        mHandler.removeMessages(RESTART_PREVIEW);
        mHandler.removeMessages(FIRST_TIME_INIT);

        super.onPause();
    }

    private boolean canTakePicture() {
        Log.i("Alder", "canTakePicture isCameraIdle()=" + isCameraIdle());
        Log.i("Alder", "canTakePicture mPreviewing=" + mPreviewing);
        return isCameraIdle() && mPreviewing;
    }

    /**
     * Starts only when idle and previewing. The HUD stays disabled until cancelAutoFocus, the JPEG
     * callback or a focus_finish message enables it again.
     */
    private void autoFocus() {

        Log.i("Alder", "autoFocus canTakePicture()=" + canTakePicture());
        if (canTakePicture())
        {
            mHeadUpDisplay.setEnabled(false);
            Log.v(TAG, "Start autofocus.");
            mFocusStartTime = System.currentTimeMillis();
            mFocusState = FOCUSING;
            updateFocusIndicator();
            mCameraDevice.autoFocus(mAutoFocusCallback);
        }
    }

    /**
     * Cancels on the device only outside a snapshot and while a focus is running or its result is
     * shown. FOCUSING_SNAP_ON_FINISH is kept, so a capture waiting for focus still happens.
     */
    private void cancelAutoFocus() {
        if (mStatus != SNAPSHOT_IN_PROGRESS && (mFocusState == FOCUSING
                || mFocusState == FOCUS_SUCCESS
                || mFocusState == FOCUS_FAIL)) {
            Log.v(TAG, "Cancel autofocus.");
            mHeadUpDisplay.setEnabled(true);
            mCameraDevice.cancelAutoFocus();
        }
        if (mFocusState != FOCUSING_SNAP_ON_FINISH) {
            clearFocusState();
        }
    }

    private void clearFocusState() {
        mFocusState = FOCUS_NOT_STARTED;
        updateFocusIndicator();
    }

    /**
     * Returns while the rectangle doesn't exist yet, before initializeFirstTime; both focusing
     * states show the start indicator.
     */
    private void updateFocusIndicator() {
        if (mFocusRectangle == null)
            return;

        if (mFocusState == FOCUSING || mFocusState == FOCUSING_SNAP_ON_FINISH) {
            mFocusRectangle.showStart();
        } else if (mFocusState == FOCUS_SUCCESS) {
            mFocusRectangle.showSuccess();
        } else if (mFocusState == FOCUS_FAIL) {
            mFocusRectangle.showFail();
        } else {
            mFocusRectangle.clear();
        }
    }

    /**
     * Back is ignored while capturing or focusing; otherwise a press that folds an open HUD menu
     * does nothing more.
     */
    @Override
    public void onBackPressed() {
        if (!isCameraIdle()) {
            // ignore backs while we're taking a picture
            return;
        } else if (mHeadUpDisplay == null || !mHeadUpDisplay.collapse()) {
            super.onBackPressed();
        }
    }

    /**
     * Every key except the volume keys leaves the camera here. With pictures taken it shows the
     * remind popup and returns; otherwise it closes, reopening MultiplePagesView when adding to a
     * note. After that the flags reset and the switch below still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys are passed on to the system.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            return false;
        }

        if (mHasTakePicture)
        {
            showRemindPWindow();
            return false;
        }

        if (mIsViewPageAddPage == false)
        {
            finish();
        }
        else
        {
            Intent intent2 = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("noteID", m_FromNoteID);
            intent2.putExtras(bundle);
            intent2.setClass(Camera.this, MultiplePagesView.class);
            Camera.this.startActivity(intent2);
            finish();
        }
        mIsViewPageAddPage = false;
        mHasTakePicture = false;
        isTakeContinuePicture = true;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_FOCUS:
                if (mFirstTimeInitialized
                        && event.getRepeatCount() == 0) {
                    doFocus(true);
                }
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                if (mFirstTimeInitialized
                        && event.getRepeatCount() == 0) {
                    doSnap();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mFirstTimeInitialized
                        && event.getRepeatCount() == 0) {
                    // Pass the key to HUD.
                    if (mHeadUpDisplay.collapse())
                    {
                        return true;
                    }
                    doFocus(true);
                    // Set focus indicator
                    if (mShutterButton.isInTouchMode()) {
                        mShutterButton.requestFocusFromTouch();
                    } else {
                        mShutterButton.requestFocus();
                    }
                    mShutterButton.setPressed(true);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_FOCUS:
                if (mFirstTimeInitialized)
                {
                    doFocus(false);
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Captures at once in fixed, infinity or EDOF focus mode, or when a focus result exists.
     * During FOCUSING it changes the state so AutoFocusCallback captures when the focus ends. An
     * open HUD menu is only folded, and a dropped focus press leaves nothing to do.
     */
    private void doSnap() {
        if (mHeadUpDisplay.collapse()) {
            return;
        }

        Log.v(TAG, "doSnap: mFocusState=" + mFocusState);
        // If the user has half-pressed the shutter and focus is completed, we
        // can take the photo right away. If the focus mode is infinity, we can
        // also take the photo.
        if (mFocusMode.equals(Parameters.FOCUS_MODE_INFINITY)
                || mFocusMode.equals(Parameters.FOCUS_MODE_FIXED)
                || mFocusMode.equals(Parameters.FOCUS_MODE_EDOF)
                || (mFocusState == FOCUS_SUCCESS
                || mFocusState == FOCUS_FAIL))
        {
            mImageCapture.onSnap();
        } else if (mFocusState == FOCUSING) {
            // Half pressing the shutter (i.e. the focus button event) will
            // already have requested AF for us, so just request capture on
            // focus here.
            mFocusState = FOCUSING_SNAP_ON_FINISH;
        } else if (mFocusState == FOCUS_NOT_STARTED) {
            // Focus key down event is dropped for some reasons. Just ignore.
        }
    }

    /**
     * Returns while the HUD is missing or folding a menu. Fixed, infinity and EDOF modes have
     * nothing to focus, so press and release only act in other modes.
     */
    private void doFocus(boolean pressed)
    {
        if (mHeadUpDisplay == null)
        {
            return;
        }

        boolean collapsed = mHeadUpDisplay.collapse();
        Log.i("Alder", "doFocus mHeadUpDisplay.collapse()=" + collapsed);
        if (collapsed)
        {
            return;
        }

        if (!mFocusMode.equals(Parameters.FOCUS_MODE_INFINITY) &&
                !mFocusMode.equals(Parameters.FOCUS_MODE_FIXED) &&
                !mFocusMode.equals(Parameters.FOCUS_MODE_EDOF))
        {
            if (pressed)
            { // Focus key down.
                autoFocus();
            }
            else
            { // Focus key up.
                cancelAutoFocus();
            }
        }
    }

    /**
     * Stores the holder. When the surface is new and the preview is running, the holder is only
     * attached; otherwise the preview fully restarts, which also reapplies all parameters. Init
     * follows: through a message the first time, directly afterwards.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (holder.getSurface() == null) {
            Log.d(TAG, "holder.getSurface() == null");
            return;
        }

        mSurfaceHolder = holder;
        if (mCameraDevice == null) return;

        if (mPausing || isFinishing()) return;

        // Set preview display if the surface is being created and preview
        // was already started. That means preview display was set to null
        // and we need to set it now.
        if (mPreviewing && holder.isCreating())
        {
            setPreviewDisplay(holder);
        }
        else
        {
            restartPreview();
        }

        // If first time initialization is not finished, send a message to do
        // it later. We want to finish surfaceChanged as soon as possible to
        // let user see preview first.
        if (!mFirstTimeInitialized) {
            mHandler.sendEmptyMessage(FIRST_TIME_INIT);
        } else {
            initializeSecondTime();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * The preview stops before the holder is dropped, so the camera no longer draws into a surface
     * that is going away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
        mSurfaceHolder = null;
    }

    /**
     * The preview callback is removed before the device goes back to CameraHolder. Clearing
     * mPreviewing lets the next startPreview skip stopPreview.
     */
    private void closeCamera() {

        if (mCameraDevice == null) {
            return;
        }

        mCameraDevice.setPreviewCallback(null);

        CameraHolder.instance().release();
        mCameraDevice = null;
        mPreviewing = false;
    }

    /**
     * One capture path: onSnap guards and marks the snapshot, capture sends parameters and calls
     * takePicture, and storeImage writes the JPEG that JpegPictureCallback receives.
     */
    private class ImageCapture {
        /**
         * Returns the media id that ImageManager wrote into result[0], or -1 when free space is
         * under 50 bytes, addImage reports failure, or it throws. The file is <mFilename>.jpg in
         * Global.mDirectory, and its rotation comes from Util just before the save.
         */
        private int storeImage(byte[] data, String mFilename)
        {
            int imageid = 0;

            Log.v("birchtest", Global.mDirectory);

            Log.v("birchtest", Global.mDirectory + getSystemFreeSize());
            mPicRotate = com.zenvetia.camera.Util.getCameraDisplayOrientationPicRotate(mCameraId, mCameraDevice,
                    mOrientationCompensation);
            Log.d(Global.TAG, "Camera ImageCapture  storeImaging()");
            //檢查 SDCard 空間大小，過小會無法儲存
            if (getSystemFreeSize() < 50)
            {
                return -1;
            }

            try {
                long dateTaken = System.currentTimeMillis();
                String Allfilename = createName(dateTaken);
                String filename = mFilename + ".jpg";
                int[] result = new int[1];
                if (ImageManager.addImage(mContentResolver, Allfilename, dateTaken, Global.mDirectory,
                        filename, null, data, result, mInfo, mPicRotate))
                {
                    imageid = result[0];
                    Log.v("birchtest", "" + imageid);
                } else {
                    imageid = -1;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception while compressing image.", e);
                imageid = -1;
            }

            return imageid;
        }

        /**
         * The device can already be closed, for example after onPause right after a shutter press,
         * so capture runs only with an open device.
         */
        public void initiate() {
            // return if the camera is closed, e.g. user pressed HOME key
            // immediately after taking a picture
            if (mCameraDevice == null) return;

            capture();
        }

        private void capture()
        {
            // See android.hardware.Camera.Parameters.setRotation for
            // documentation.
            int rotation = 90;
            if (mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    rotation = (info.orientation - mOrientation + 360) % 360;
                }
                else
                {
                    // The rotation angle is simply the sum of the two.
                    rotation = (info.orientation + mOrientation);
                    rotation = rotation % 360;
                }
                Log.d(Global.TAG, "Camera capture()  mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN");
            }
            else
            {
                Log.d(Global.TAG, "Camera capture()  mOrientation == OrientationEventListener.ORIENTATION_UNKNOWN");
            }
            Log.d(Global.TAG, "Camera capture()  rotation: " + rotation);

            mCameraDevice.setParameters(mParameters);

            mCameraDevice.takePicture(mShutterCallback, mRawPictureCallback,
                    mPostViewPictureCallback, new JpegPictureCallback());
            // takePicture stops the preview, so the flag drops here; the JPEG callback's restart
            // or RESTART_PREVIEW turns it on again.
            mPreviewing = false;

        }

        /**
         * Disables the HUD and marks the snapshot before capture. The HUD stays off until the JPEG
         * callback, and the status stays set until startPreview resets it to IDLE.
         */
        public void onSnap()
        {
            // If we are already in the middle of taking a snapshot then ignore.
            if (mPausing || mStatus == SNAPSHOT_IN_PROGRESS) {
                return;
            }
            mCaptureStartTime = System.currentTimeMillis();

            mPostViewPictureCallbackTime = 0;

            // avoid re-enter the code if the user touch the hud menu
            mHeadUpDisplay.setEnabled(false);

            mStatus = SNAPSHOT_IN_PROGRESS;
            mImageCapture.initiate();
        }
    }

    /**
     * Static, so it can only record the error in the static flag; 100 is the framework's
     * server-died code.
     */
    private static final class ErrorCallback
            implements android.hardware.Camera.ErrorCallback
    {

        public void onError(int error, android.hardware.Camera camera)
        {
            // android.hardware.Camera.CAMERA_ERROR_SERVER_DIED
            if (error == 100)
            {
                mMediaServerDied = true;
                Log.v(TAG, "media server died");
            }
        }
    }

    private final class JpegPictureCallback
            implements android.hardware.Camera.PictureCallback
    {

        public JpegPictureCallback()
        {
        }

        /**
         * 	拍照完成時會自動呼叫 onPictureTaken()
         * 	byte[] jpegData：JPEG 影像的圖片資訊
         * 	Camera camera：開啟相機後的回傳
         */
        public void onPictureTaken(byte[] jpegData, android.hardware.Camera camera) {
            if (mPausing) {
                return;
            }
            // Below 199 the picture is accepted and the count rises by one at the end. At or above
            // it, nothing is stored and pageFull sends the flow to ShowToast.
            if (m_NotePageSize < 199)
            {
                mHasTakePicture = true;
                mIsTakePicture = true;

                // After getting the image from HW. We record the current time.
                mJpegPictureCallbackTime = System.currentTimeMillis();

                // Uses the postview time when the device delivered one, otherwise the raw time, to
                // split shutter-to-display and display-to-JPEG latency.
                if (mPostViewPictureCallbackTime != 0)
                {
                    mShutterToPictureDisplayedTime = mPostViewPictureCallbackTime - mShutterCallbackTime;
                    mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime - mPostViewPictureCallbackTime;
                }
                else
                {
                    mShutterToPictureDisplayedTime = mRawPictureCallbackTime - mShutterCallbackTime;
                    mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime - mRawPictureCallbackTime;
                }

                Log.v(TAG, "mPictureDisplayedToJpegCallbackTime = " + mPictureDisplayedToJpegCallbackTime + "ms");

                mHeadUpDisplay.setEnabled(true);

                String mFilename = PPUtility.getUUID();
                mPageId.add(mFilename);
                // Keeps at least 1200 ms between the displayed shot and the preview restart. For
                // example, 400 ms since the postview leaves 800 ms to wait, while 1500 ms gives a
                // negative delay and an immediate restart.
                long delay = 1200 - mPictureDisplayedToJpegCallbackTime;
                if (! isTakeContinuePicture)
                {
                    // In single-shot mode the loading dialog stays up and the preview stays
                    // stopped. onResume checks this dialog to keep the preview off while
                    // processing runs. A storeImage result of -1 ends the activity through the
                    // ioException message; a stored picture goes on to processing.
                    mLoadingDialog.show();
                    camera.stopPreview();
                    Log.d(Global.TAG, "Camera onPictureTaken() before storeImage");
                    if (mImageCapture.storeImage(jpegData, mPageId.get(mPageId.size()-1)) == -1)
                    {
                        Message message = new Message();
                        message.what = R.id.ioException;
                        m_AddPageFinishHandler.sendMessage(message);
                    }
                    else
                    {
                        m_AddPageFinishHandler.sendEmptyMessage(R.id.camera_save_pic_dialog);
                    }
                    mJpegPictureCallbackTime = 0;
                }
                else
                {
                    // Here is the continuesly snap photo

                    mDoneButton.setVisibility(View.VISIBLE);
                    mOneButton.setEnabled(false);
                    mBatchButton.setEnabled(false);

                    if (delay < 0)
                    {
                        restartPreview();
                    }
                    else
                    {
                        mHandler.sendEmptyMessageDelayed(RESTART_PREVIEW, delay);
                    }

                    Global.mMultiCameraImageProcessOrder.add(mImgaePorcessSetting);

                    if (mImageCapture.storeImage(jpegData, mPageId.get(mPageId.size() - 1)) == -1)
                    {
                        Message message = new Message();
                        message.what = R.id.ioException;
                        m_AddPageFinishHandler.sendMessage(message);
                    }
                    // When the restart ran inline above, no message is queued and the latency is
                    // finished here; otherwise RESTART_PREVIEW computes it later.
                    if (!mHandler.hasMessages(RESTART_PREVIEW))
                    {
                        // Set a time to make the preview not too fast.
                        long now = System.currentTimeMillis();
                        mJpegCallbackFinishTime = now - mJpegPictureCallbackTime;
                        Log.v(TAG, "mJpegCallbackFinishTime = " + mJpegCallbackFinishTime + "ms");
                        mJpegPictureCallbackTime = 0;
                    }

                    mPicCountLinearLayout.setVisibility(View.VISIBLE);
                    mTakePictureCount++;
                    mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                    mIsautoFocusOnce = true;
                    mAutoFocusOnceHandler.postDelayed(autoFocusOnce, 1000);
                }
                m_NotePageSize++;
            }
            else
            {
                Message message = new Message();
                message.what = R.id.pageFull;
                m_AddPageFinishHandler.sendMessage(message);
            }
        }
    }

    private final class RawPictureCallback
            implements android.hardware.Camera.PictureCallback
    {

        public void onPictureTaken(byte[] jpegData, android.hardware.Camera camera) {
            mRawPictureCallbackTime = System.currentTimeMillis();
            Log.v(TAG, "mShutterToRawCallbackTime = "
                    + (mRawPictureCallbackTime - mShutterCallbackTime) + "ms");
        }
    }

    private final class PostViewPictureCallback
            implements android.hardware.Camera.PictureCallback
    {

        public void onPictureTaken(byte[] jpegData, android.hardware.Camera camera) {
            mPostViewPictureCallbackTime = System.currentTimeMillis();
            Log.v(TAG, "mShutterToPostViewCallbackTime = "
                    + (mPostViewPictureCallbackTime - mShutterCallbackTime) + "ms");
        }
    }

    /**
     * Records shutter lag from onSnap's start time; clearFocusState hides the focus rectangle at
     * the moment of exposure.
     */
    private final class ShutterCallback
            implements android.hardware.Camera.ShutterCallback
    {
        public void onShutter()
        {
            mShutterCallbackTime = System.currentTimeMillis();
            mShutterLag = mShutterCallbackTime - mCaptureStartTime;
            Log.v(TAG, "mShutterLag = " + mShutterLag + "ms");
            clearFocusState();
        }
    }

    /**
     * Turns the focus result into SUCCESS or FAIL. A waiting snap captures whether or not focus
     * succeeded; a plain focus only beeps. A result that arrives after release (NOT_STARTED)
     * changes nothing.
     */
    private final class AutoFocusCallback
            implements android.hardware.Camera.AutoFocusCallback {
        public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
            mFocusCallbackTime = System.currentTimeMillis();
            mAutoFocusTime = mFocusCallbackTime - mFocusStartTime;
            Log.v(TAG, "mAutoFocusTime = " + mAutoFocusTime + "ms");
            Log.i("Alder", "onAutoFocus mFocusState1 = " + mFocusState);
            if (mFocusState == FOCUSING_SNAP_ON_FINISH) {
                // take the picture
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }

                mImageCapture.onSnap();
            } else if (mFocusState == FOCUSING) {
                // User is half-pressing the focus key. Play the focus tone.
                // Do not take the picture now.
                ToneGenerator tg = mFocusToneGenerator;
                if (tg != null) {
                    tg.startTone(ToneGenerator.TONE_PROP_BEEP2);
                }
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }
            } else if (mFocusState == FOCUS_NOT_STARTED) {
                // User has released the focus key before focus completes.
                // Do nothing.
            }
            Log.i("Alder", "onAutoFocus mFocusState2 = " + mFocusState);
            updateFocusIndicator();
        }
    }

    // Starts edge detection on a preview frame when no detection is running.
    private final class PreviewCallback
            implements android.hardware.Camera.PreviewCallback
    {

        /**
         * synchronized on the callback object, so checking and clearing mCanCrop can't interleave
         * between two calls on it.
         */
        public synchronized void onPreviewFrame(byte[] data, android.hardware.Camera camera)
        {
            Log.d("@@@@", "onPreviewFrame() How many frames persecond");
            if (mCanCrop == true)
            {
                Log.d("@@@@", "onPreviewFrame() mCanCrop = true");
                mCanCrop = false;

                mYUV = data.clone();
                new SetCropAsyncTask().execute();
            }
        }

    }

    /**
     * Runs the native Hough detector on mYUV in the background with the preview's width then
     * height. These come from Global.mCameraPreviewSizeH and mCameraPreviewSizeW, which
     * updateCameraParametersPreference filled swapped. The eight results are mapped to crop view
     * pixels, and set_crop or set_crop_fail goes to mCameraHandler. transPoint runs before the
     * result is checked, but set_crop_fail never applies the corners.
     */
    class SetCropAsyncTask extends AsyncTask<Void, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
            Log.d("@@@@", "SetCropAsyncTask onPreExecute()");
        }

        @Override
        protected String doInBackground(Void... params)
        {
            int w, h;
            Log.d("@@@@", "SetCropAsyncTask doInBackground() bf");
            int[] tmpRect = new int[8];
            w = Global.mCameraPreviewSizeW;
            h = Global.mCameraPreviewSizeH;
            Log.d("20160331cedarliga", "Global.mCameraPreviewSizeW: " + Global.mCameraPreviewSizeW + " Global.mCameraPreviewSizeH: " + Global.mCameraPreviewSizeH);
            // A negative return means no corners were found; tmpRect holds four x,y pairs in
            // preview frame coordinates.
            int result = JNISDK_ENHANCE.HoughTrans_Color_YUV(mYUV, h, w, tmpRect);
            transPoint(tmpRect);
            Log.d("20160331cedarliga", "result: " + result);
            Log.d("@@@@", "SetCropAsyncTask doInBackground() af");
            if (result < 0)
            {
                return "fail";
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok"))
            {
                Log.d("20160331cedarLogb", "SetCropAsyncTask onPostExecute()");
                Message message = new Message();
                message.what = R.id.set_crop;
                mCameraHandler.sendMessage(message);
            }
            else
            {
                Message message = new Message();
                message.what = R.id.set_crop_fail;
                mCameraHandler.sendMessage(message);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
        }

    }

    /**
     * Turns processed _tmp.jpg files into pages in the background. Adding mode renders only the
     * first id at the target note's document format and inserts it at the insert index. New-note
     * mode creates a note under a free title and renders every id as A4 vertical at indices 0, 1,
     * 2 and so on. It always returns ok, and go_to_view_pager follows.
     */
    class FinishAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params)
        {
        	Log.d(Global.TAG, "Camera FinishAsyncTask() doInBackground");
    		if(mIsViewPageAddPage == true)
            {
    			String noteName;

    			Global mGlobal = MainFragment.mGlobal;
    			Log.d(Global.TAG, "Camera FinishAsyncTask() Global.mSelectedCategory: " + Global.mSelectedCategory);
				if (Global.mSelectedCategory.equals(getString(R.string.Com_all)))
					noteName = getString(R.string.Com_unclassified);
				else
					noteName = Global.mSelectedCategory;
				Log.d(Global.TAG, "Camera FinishAsyncTask() noteName: " + noteName);
				int categoryID = mGlobal.mDBManger.getCategoryId(noteName);
				mGlobal = MainFragment.mGlobal;
				// Reads columns 9 and 10 of the note row as document size code and size name; the
				// cursor must hold a row for these reads.
				Cursor cursor = mGlobal.mDBManger.getTheNote(m_FromNoteID);
				cursor.moveToNext();
				int docsize = cursor.getInt(9);
				String docsizeName = cursor.getString(10);
				cursor.close();
				int[] size= Global.getDocumentFormat(docsizeName,docsize);

    			// Source is <id>_tmp.jpg, with _pdf.jpg and _compress.jpg paths beside it and the
    			// format size from the note.
    			PPJpeg.drawImage(Global.mDirectory+"/"+mPageId.get(0)+"_tmp.jpg",Global.mDirectory+"/"+mPageId.get(0)+"_pdf.jpg", Global.mDirectory+"/"+mPageId.get(0)+"_compress.jpg",size);

            	Page page = new Page(m_FromNoteID,mPageId.get(0),m_WNCamera_InsertIndex,PPUtility.currentTimeToUnixTimestamp(),
						PPUtility.currentTimeToUnixTimestamp(),String.valueOf(categoryID),0,0);
				mGlobal=MainFragment.mGlobal;
				mGlobal.mDBManger.addPage(page);

            	mGlobal=MainFragment.mGlobal;
            	mGlobal.mDBManger.updateFixTime(m_FromNoteID, PPUtility.currentTimeToUnixTimestamp());

            	Log.d(Global.TAG, "Camera FinishAsyncTask() if (mIsViewPageAddPage) //新增頁 產生PDF結束");
            }
            else
            {
        		String noteName;
            	Global mGlobal = MainFragment.mGlobal;
            	int noteCount = mGlobal.mDBManger.getTheCategoryNoteCount(Global.mSelectedCategory);
            	// Stored in the field so the main thread's go_to_view_pager can open the new note.
            	noteID = PPUtility.getUUID();
            	Log.d(Global.TAG, "Camera FinishAsyncTask() Global.mSelectedCategory: " + Global.mSelectedCategory);
            	if (Global.mSelectedCategory.equals(getString(R.string.Com_all)))
            		noteName = getString(R.string.Com_unclassified);
            	else
            		noteName = Global.mSelectedCategory;//得到category name

            	String photocardTitle = getString(R.string.Menu_create_new_doc) + String.valueOf(noteCount);
            	mGlobal=MainFragment.mGlobal;
            	boolean nameTaken = mGlobal.mDBManger.checkRepeatName(photocardTitle);
            	while(nameTaken)
				{
					noteCount++;
					photocardTitle=getString(R.string.Menu_create_new_doc)+String.valueOf(noteCount);
					mGlobal=MainFragment.mGlobal;
					nameTaken = mGlobal.mDBManger.checkRepeatName(photocardTitle);
				}
				Log.d(Global.TAG, "Camera FinishAsyncTask() noteName: " + noteName);
            	mGlobal = MainFragment.mGlobal;
            	int categoryID = mGlobal.mDBManger.getCategoryId(noteName);
            	note = new Note(noteID, photocardTitle,
            			PPUtility.currentTimeToUnixTimestamp(),
            			PPUtility.currentTimeToUnixTimestamp(),
            			String.valueOf(categoryID), 0, "", "", 0, getString(R.string.size_a4),0);
            	mGlobal = MainFragment.mGlobal;
            	mGlobal.mDBManger.addNote(note);

            	int[] docsize= Global.getDocumentFormat("A4",Global.VERTICAL);
                for( int i =0 ; i < mPageId.size() ; i ++)
                {
                	PPJpeg.drawImage(Global.mDirectory+"/"+mPageId.get(i)+"_tmp.jpg",Global.mDirectory+"/"+mPageId.get(i)+"_pdf.jpg", Global.mDirectory+"/"+mPageId.get(i)+"_compress.jpg",docsize);
                	Page page = new Page(noteID, mPageId.get(i), i,
                			PPUtility.currentTimeToUnixTimestamp(),
                			PPUtility.currentTimeToUnixTimestamp(),
                			String.valueOf(categoryID),0,0);
    				mGlobal=MainFragment.mGlobal;
    				mGlobal.mDBManger.addPage(page);
                }
                Log.d(Global.TAG, "Camera FinishAsyncTask() 新增筆記本 產生PDF結束");
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("ok"))
            {
            	Message message = new Message();
				message.what = R.id.go_to_view_pager;
				m_AddPageFinishHandler.sendMessage(message);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }

    /**
     * Picks the picture size. An exact 2560x1920 entry wins at once. Otherwise the candidates are
     * 4:3 sizes with more than MIN_PIXELS, and the one whose pixel count is nearest
     * STANDARD_PIXELS is kept. Example: 3264x2448 (7,990,272, off by 3,075,072) against 2048x1536
     * (3,145,728, off by 1,769,472) picks 2048x1536. Ties keep the earlier entry. When no size
     * qualifies, the largest listed size is used.
     */
    private android.hardware.Camera.Size getOptimalPictureSize(List<android.hardware.Camera.Size> cacheSupportedPictureSizes)
    {
        android.hardware.Camera.Size ptrSize = null;
        int optimalIndex = -1;
        Long ptrPixels = Long.MAX_VALUE;
        Long ptrMinP = MIN_PIXELS;

        int index = 0;
        Iterator<android.hardware.Camera.Size> itSize = cacheSupportedPictureSizes.iterator();
        while (itSize.hasNext())
        {
            android.hardware.Camera.Size size = itSize.next();
            Log.d("20150925CedarLog", "ptrSize.width: " + size.width + " ptrSize.height: " + size.height);

            if(size.width == STANDARD_WIDTH && size.height == STANDARD_HEIGHT)
            {
                Log.d("20150925CedarLog", "getOptimalSize ptrSize.width: " + size.width + " ptrSize.height: " + size.height);
                ptrSize = size;
                break;
            }
            else
            {
                // Width times height is computed in int before widening, and ratio is a float
                // division, so a 4:3 size yields exactly the constant below.
                Long myPixels = (long)(size.width * size.height);
                float ratio = (float)size.width / (float)size.height;

                // Only 4:3 sizes above the minimum are candidates.
                if(myPixels <= ptrMinP || ratio != 1.3333334f)
                {
                }
                else
                {
                    long abs = Math.abs(myPixels - STANDARD_PIXELS);

                    if (abs < ptrPixels)
                    {
                        ptrPixels = abs;
                        optimalIndex = index;
                    }
                }
                // index counts every entry that isn't the exact match. The loop breaks on that
                // match, so index stays equal to the list position used by get below.
                index ++;
            }
        }

        if (ptrSize == null && optimalIndex >= 0)
        {
            ptrSize = cacheSupportedPictureSizes.get(optimalIndex);
        }

        // No size qualifies: the largest one the device lists.
        if (ptrSize == null)
        {
            for (android.hardware.Camera.Size size : cacheSupportedPictureSizes)
            {
                if (ptrSize == null || size.width * size.height > ptrSize.width * ptrSize.height)
                {
                    ptrSize = size;
                }
            }
        }

        return ptrSize;
    }


    /**
     * Target height is a quarter of the shorter screen side. The first pass keeps sizes within
     * 0.05 of the ratio and at least 400 high, and the nearest height wins, the earlier one on
     * ties. If none qualifies, the second pass drops both rules. On a 1080x1920 screen the target
     * is 270, so 640x480 beats 1280x960. A null list gives null.
     */
    private android.hardware.Camera.Size getOptimalPreviewSize(List<android.hardware.Camera.Size> sizes, double targetRatio) {
        final double ASPECT_TOLERANCE = 0.05;
        if (sizes == null) return null;
        android.hardware.Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        Display display = getWindowManager().getDefaultDisplay();
        int targetHeight = Math.min(display.getHeight()/4, display.getWidth()/4);

        if (targetHeight <= 0) {
            // We don't know the size of SurfaceView, use screen height
            targetHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        }

        // Try to find an size match aspect ratio and size
        for (android.hardware.Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (size.height < 400) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            Log.v(TAG, "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (android.hardware.Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * A null list counts as unsupported.
     */
    private static boolean isSupported(String value, List<String> supported)
    {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    //讀取設定
    private void updateCameraParametersPreference()
    {
        // Chooses picture and preview sizes and publishes them to Global with width and height
        // swapped. It sets the frame's aspect ratio, then applies the scene, flash and focus
        // preferences, and rereads parameters after each setParameters call that the driver may
        // adjust.
        android.hardware.Camera.Size pictureSize = getOptimalPictureSize(mParameters.getSupportedPictureSizes());

        Log.d(Global.TAG, "Camera getPictureOptimalSize.width: " + pictureSize.width + " getPictureOptimalSize.height: " + pictureSize.height);

        mParameters.setPictureSize(pictureSize.width, pictureSize.height);
        android.hardware.Camera.Size mPictureSize = mParameters.getPictureSize();
        // Stored swapped: a 2560x1920 picture puts 1920 in W and 2560 in H, and the frame ratio
        // below becomes 1920 / 2560 = 0.75.
        Global.mCameraPictureSizeW = mPictureSize.height;
        Global.mCameraPictureSizeH = mPictureSize.width;

        PreviewFrameLayout previewFrameLayout = ((PreviewFrameLayout) findViewById(R.id.frame_layout));
        previewFrameLayout.setAspectRatio((double)mPictureSize.height / mPictureSize.width);

        // Set a preview size that is closest to the aspect ratio of the
        // picture size.
        List<android.hardware.Camera.Size> supportedPreviewSizes = mParameters.getSupportedPreviewSizes();
        // Preview sizes are matched against the landscape picture ratio, width over height, for
        // example 2560 / 1920 = 1.333.
        double ratio = (double)mPictureSize.width / mPictureSize.height;
        android.hardware.Camera.Size mOptimalPreviewSize = getOptimalPreviewSize(supportedPreviewSizes, ratio);

        // Same swap for the preview size; SetCropAsyncTask and transPoint read these values.
        Global.mCameraPreviewSizeW = mOptimalPreviewSize.height;
        Global.mCameraPreviewSizeH = mOptimalPreviewSize.width;

        Log.d("$$$$@", "Global.mCameraPreviewSizeW: " + Global.mCameraPreviewSizeW + " Global.mCameraPreviewSizeH: " + Global.mCameraPreviewSizeH);

        final android.hardware.Camera.Size currentSize = mParameters.getPreviewSize();
        if (mOptimalPreviewSize != null && !currentSize.equals(mOptimalPreviewSize)) {
            mParameters.setPreviewSize(mOptimalPreviewSize.width, mOptimalPreviewSize.height);
            mCameraDevice.setParameters(mParameters);
            // Zoom related settings will be changed for different preview
            // sizes, so set and read the parameters to get latest values
            mParameters = mCameraDevice.getParameters();
        }

        mSceneMode = mPreferences.getString(
                "pref_camera_imagemode_key",
                getString(R.string.pref_camera_scenemode_default));
        if (isSupported(mSceneMode, mParameters.getSupportedSceneModes())) {
            if (!mParameters.getSceneMode().equals(mSceneMode)) {
                mParameters.setSceneMode(mSceneMode);
                mCameraDevice.setParameters(mParameters);
                // Camera parameters may be reset by the camera driver.
                // Need to sync the framework's Parameters objects
                // with the new values from camera driver.
                mParameters = mCameraDevice.getParameters();
            }
        } else {
            mSceneMode = mParameters.getSceneMode();
            if (mSceneMode == null) {
                mSceneMode = Parameters.SCENE_MODE_AUTO;
            }
        }

        if (mHeadUpDisplay != null) {
            updateSceneModeInHud();
        }

        String flashMode;
        // Flash and focus preferences apply only in the auto scene mode; other scenes keep the
        // driver's focus mode and leave flash alone.
        if (Parameters.SCENE_MODE_AUTO.equals(mSceneMode)) {
            flashMode = mPreferences.getString(
                    "pref_camera_flashmode_key",
                    getString(R.string.pref_camera_flashmode_default));
            if (isSupported(flashMode, mParameters.getSupportedFlashModes())) {
                mParameters.setFlashMode(flashMode);
            } else {
                flashMode = mParameters.getFlashMode();
                if (flashMode == null) {
                    flashMode = getString(
                            R.string.pref_camera_flashmode_no_flash);
                }
            }

            // Set focus mode.
            mFocusMode = mPreferences.getString(
                    "pref_camera_focusmode_key",
                    getString(R.string.pref_camera_focusmode_default));
            if (isSupported(mFocusMode, mParameters.getSupportedFocusModes())) {
                mParameters.setFocusMode(mFocusMode);
            } else {
                mFocusMode = mParameters.getFocusMode();
                if (mFocusMode == null) {
                    mFocusMode = Parameters.FOCUS_MODE_AUTO;
                }
            }
        } else {
            mFocusMode = mParameters.getFocusMode();
        }
    }

    /**
     * Starts from the device's current parameters on every call, so values set elsewhere stay
     * unless the preference pass replaces them, then writes them back once.
     */
    private void setCameraParameters(int updateSet) {
        mParameters = mCameraDevice.getParameters();

        if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
            updateCameraParametersPreference();
        }

        mCameraDevice.setParameters(mParameters);
    }

    /**
     * Merges the requested bits and applies them now when idle. Otherwise it retries every second
     * through SET_CAMERA_PARAMETERS_WHEN_IDLE with 0, so the saved bits carry over, and it queues
     * only one retry message at a time.
     */
    private void setCameraParametersWhenIdle(int additionalUpdateSet) {
        mUpdateSet |= additionalUpdateSet;
        if (mCameraDevice == null) {
            // We will update all the parameters when we open the device, so
            // we don't need to do anything now.
            mUpdateSet = 0;
            return;
        } else if (isCameraIdle()) {
            setCameraParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    /**
     * Idle means no snapshot and no focus running or waiting to snap; a finished focus result
     * still counts as idle.
     */
    private boolean isCameraIdle() {
        return mStatus == IDLE &&
                mFocusState != FOCUSING &&
                mFocusState != FOCUSING_SNAP_ON_FINISH;
    }

    /**
     * Refuses while pausing or busy. Otherwise it saves the id, stops the preview and closes the
     * device, switches the local preference set, and reopens through restartPreview, whose
     * ensureCameraDevice opens the new id.
     */
    private void switchCameraId(int cameraId) {
        if (mPausing || !isCameraIdle()) return;

        mCameraId = cameraId;
        CameraSettings.writePreferredCameraId(mPreferences, cameraId);

        stopPreview();
        closeCamera();

        mHandler.removeMessages(RESTART_PREVIEW);
        mJpegPictureCallbackTime = 0;

        mPreferences.setLocalId(this, mCameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        if (!restartPreview())
        {
            return;
        }

        if (mFirstTimeInitialized)
        {
            initializeHeadUpDisplay();
        }
    }


    /**
     * A changed camera id switches devices; any other change reapplies the preferences once the
     * camera is idle.
     */
    private void onSharedPreferenceChanged() {
        // ignore the events after "onPause()"
        if (mPausing)
        {
            return;
        }

        int newCameraId = CameraSettings.readPreferredCameraId(mPreferences);
        if (mCameraId != newCameraId)
        {
            switchCameraId(newCameraId);
        }
        else
        {
            setCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
        }
    }

    private class MyHeadUpDisplayListener implements HeadUpDisplay.Listener {

        public void onSharedPreferencesChanged() {
            Camera.this.onSharedPreferenceChanged();
        }

        public void onPopupWindowVisibilityChanged(int visibility) {}
    }

    /**
     * Every touch or key restarts the two-minute keep-screen-on window.
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        keepScreenOnAwhile();
    }

    private void resetScreenOn() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Removing the pending message first leaves a single timeout, counted from the latest call.
     */
    private void keepScreenOnAwhile() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
    }

    // Maps the detected corners from preview coordinates to crop view coordinates.
    private void transPoint(int[] aCropPrint)
    {
        int big;
        int small;
        big = Global.mCameraPreviewSizeH;
        small = Global.mCameraPreviewSizeW;
        if(mCropView.getWidth()==0)
        {
            Log.v("birchtest", "get 0");
        }
        // Rates scale the preview's short side to the crop view width and its long side to the
        // crop view height: with a 1440x1080 preview and a 720x960 view, both are 0.5.
        float WRate = (float)mCropView.getWidth()/(float)small;
        float HRate = (float)mCropView.getHeight()/(float)big;

        Log.d("20160406cedarlog",   "b Big: "+big+" small : "+small);
        Log.d("20160406cedarlog", "WRate: "+WRate+" HRate: "+HRate);
        Log.d("20160401cedarLogg", "mCropView.getWidth(): "+mCropView.getWidth()+" mCropView.getWidth(): "+mCropView.getHeight());
        Log.d("20160406cedarlog", "((float)(small-aCropPrint[3]))*WRate: "+((float)(small-aCropPrint[3]))*WRate+" (aCropPrint[2]*HRate): "+ aCropPrint[2]*HRate);
        // Each pair turns 90 degrees into portrait: view x is (small minus input y) times WRate,
        // and view y is input x times HRate. Pairs (2,3), (6,7), (0,1) and (4,5) become corners 0
        // to 3. Input (400, 300) with small 1080 and rates 0.5 gives (390, 200).
        mCropPoint[0] = (int)((float)(small-aCropPrint[3])*WRate);			mCropPoint[1] = (int)((float)(aCropPrint[2])*HRate);			//左下
        mCropPoint[2] = (int)((float)(small-aCropPrint[7])*WRate);			mCropPoint[3] = (int)((float)(aCropPrint[6])*HRate);		//右下
        mCropPoint[4] = (int)((float)(small-aCropPrint[1])*WRate);			mCropPoint[5] = (int)((float)(aCropPrint[0])*HRate);		   //左上
        mCropPoint[6] = (int)((float)(small-aCropPrint[5])*WRate);			mCropPoint[7] = (int)((float)(aCropPrint[4])*HRate);	  //右上

        Log.d("20160406cedarlog","a 左下: "+mCropPoint[0]+","+mCropPoint[1]+" 右下: "+mCropPoint[2]+","+mCropPoint[3]+" 左上: "+mCropPoint[4]+","+mCropPoint[5]+" 右上: "+mCropPoint[6]+","+mCropPoint[7]);
        Log.d("20160406cedarlog","b 左下: "+aCropPrint[0]+","+aCropPrint[1]+" 右下: "+aCropPrint[2]+","+aCropPrint[3]+" 左上: "+aCropPrint[4]+","+aCropPrint[5]+" 右上: "+aCropPrint[6]+","+aCropPrint[7]);
    }

    /**
     * Moves an indicator image by its FrameLayout margins, setting negative positions to 0 and
     * clamping large ones against the crop view's size before it is shown.
     */
    public static void setFocusRect(ImageView imageview, int x, int y)
    {
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) imageview.getLayoutParams());
        if (x < 0)
        {
            x = 0;
        }
        else if ((imageview.getHeight() + x) > mCropView.getWidth())
        {
            x = mCropView.getWidth() - imageview.getHeight();
        }

        if (y < 0)
        {
            y = 0;
        }
        else if ((imageview.getWidth() + y) > mCropView.getHeight())
        {
            y = mCropView.getHeight() - imageview.getHeight();
        }

        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        imageview.setLayoutParams(layoutParams);
        imageview.setVisibility(View.VISIBLE);
    }

    /**
     * Applies one metering area of weight 400 (the 1 to 1000 scale of Camera.Area) from a
     * transCoor rect. It acts only when the device supports metering areas and mCheckTouchAres is
     * set, and it reads fresh parameters from the device rather than using mParameters.
     */
    protected void setPreviewMeteringAreDetect(int[] touch)
    {
        if (mCameraDevice != null)
        {

            android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();
            List<android.hardware.Camera.Area> meteringAreas = new ArrayList<android.hardware.Camera.Area>();
            if (parameters.getMaxNumMeteringAreas() > 0 && mCheckTouchAres!=0x0)
            {

                Rect areaRect1 = new Rect(touch[0],touch[1], touch[2], touch[3]);
                meteringAreas.add(new android.hardware.Camera.Area(areaRect1, 400));

                parameters.setMeteringAreas(meteringAreas);
                mCameraDevice.setParameters(parameters);
            }
        }
    }

    /**
     * Same as the metering setter, but for the focus area; it always clears mCheckTouchAres
     * afterwards, so the next area pair needs a new transCoor call.
     */
    protected void setPreviewFocusAreDetect(int[] touch)
    {
        if (mCameraDevice != null)
        {

            android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();
            List<android.hardware.Camera.Area> focusAreas = new ArrayList<android.hardware.Camera.Area>();
            if (parameters.getMaxNumFocusAreas() > 0 && mCheckTouchAres!=0x0)
            {
                Rect areaRect1 = new Rect(touch[0],touch[1], touch[2], touch[3]);
                focusAreas.add(new android.hardware.Camera.Area(areaRect1, 400));

                parameters.setFocusAreas(focusAreas);
                mCameraDevice.setParameters(parameters);
            }
        }
        mCheckTouchAres=0x0;
    }

    // Converts a touch point on the crop view into a camera area rect in the -1000..1000 space.
    public int[] transCoor(int x,int y)
    {
        // Splits the view into four quadrants around its center and maps the point linearly,
        // center to 0 and edges to ±1000. dist is the half-size of the square, 50 by default and
        // smaller near center lines or view edges, with zero coordinates moved to 10. A point on a
        // center line or outside the view matches no quadrant.
        int top=0,bottom=0,left=0,right=0;
        int rectSize =50;
        int preWidth=mCropView.getWidth()/2;
        int preHeight=mCropView.getHeight()/2;
        float distx=1000f/preWidth;
        float disty =1000f/preHeight;
        int dist;
        int previewWidth=mCropView.getWidth();
        int previewHeight = mCropView.getHeight();

        if (x < previewWidth && y< previewHeight)
        {
            int distX,distY;
            Log.d("Cameraqqw", "transCoor  if (touchX < mPreviewLayoutWidth+CameraMainActivity.mPicViewInterval && touchY < mPreviewLayoutHeight)");
            Log.d("Cameraqqw", "transCoor  Global.mCameraPreviewSizeW: "+Global.mCameraPreviewSizeW+" Global.mCameraPreviewSizeH: "+Global.mCameraPreviewSizeH);
            mCheckTouchAres =0x1;
            if (x >= 0 && x < preWidth && y >= 0 && y < preHeight)//區域1
            {
                Log.d("Cameraqqw", "transCoor  區域1");

                dist = 10;
                if (x == 0 && y == 0)
                {
                    x = 10;
                    y = 10;
                }
                else if (x != 0 && y != 0)
                {
                    //中心點邊緣
                    if(x>=rectSize && y>=rectSize)
                    {
                        dist = preWidth-x;
                        if(dist<rectSize || preHeight-y<rectSize)
                        {
                            if(dist>=preHeight-y)
                            {
                                if(dist>preHeight-y)
                                    dist = preHeight-y;
                                else
                                    dist = rectSize;
                            }
                        }
                        else
                        {
                            dist = rectSize;
                        }
                    }
                    else if(x<=y)
                    {
                        dist = x;
                    }
                    else if(x>=y)
                    {
                        dist = y;
                    }
                    else
                    {
                        dist = rectSize;
                    }
                }
                else if (x == 0)
                {
                    x = 10;
                }
                else
                {
                    y = 10;
                }

                // Example in a 1000x2000 view: preWidth 500, preHeight 1000, distx 2.0, disty 1.0.
                // A tap at (250, 500) keeps dist 50, so distX is -500 and distY is -500, and the
                // rect is (-550, -550, -450, -450).
                distX = (int)(((float)(preWidth - x)*distx))*-1;
                distY = (int)(((float)(preHeight - y)*disty))*-1;
                left = distX-dist;top = distY-dist;
                right = distX+dist;bottom = distY+dist;
                Log.d("Cameraqqw", "區域1 transCoor  touchX: "+ x +" touchY: "+ y+" distX: "+distX+" distY: "+distY);
            }
            else if(x>preWidth && y>=0 && y<preHeight)//區域2
            {
                dist = previewWidth-x;
                if(dist<rectSize || y<rectSize)
                {
                    Log.d("Cameraqqw", "transCoor  區域2");

                    if(dist<rectSize && y<rectSize)
                    {
                        if(dist>=y)
                        {
                            if(y==0)
                                y = dist;
                            else
                                dist = y;
                        }
                    }
                    else if(dist>=y)
                    {
                        if(dist<=y)
                        {
                            dist = rectSize;
                        }
                        else if(y==0)
                        {
                            y = 10;
                            dist = 10;
                        }
                        else
                        {
                            dist = y;
                        }
                    }
                }
                else
                {
                    dist = x-preWidth;
                    if(dist<rectSize || preHeight-y<rectSize)
                    {
                        Log.d("Cameraqqw", "transCoor  區域2 else");
                        if(dist>=preHeight-y)
                        {
                            if(dist>preHeight-y)
                                dist = preHeight-y;
                            else
                                dist = rectSize;
                        }
                    }
                    else
                    {
                        dist = rectSize;
                    }
                }
                // Right half: x maps to a positive value, while y above the center still maps
                // negative.
                distX = (int)(((float)(x - preWidth)*distx));
                distY = (int)(((float)(preHeight - y)*disty))*-1;

                left = distX-dist;top = distY-dist;
                right = distX+dist;bottom = distY+dist;
                Log.d("Cameraqqw", "transCoor  區域2rectSize:"+dist+"左:"+left+"上:"+top+"右:"+right+"下:"+bottom);

            }
            else if(x>=0 && x<preWidth && y>preHeight)//區域3
            {
                Log.d("Cameraqqw", "transCoor  ((touchX >= CameraMainActivity.mPicViewInterval 區域3");
                if(x<rectSize || previewHeight-y<rectSize)
                {
                    Log.d("Cameraqqw", "transCoor  區域3 if");
                    if(x<rectSize && previewHeight-y<rectSize)
                    {
                        dist = previewHeight-y;
                        Log.d("Cameraqqw", "transCoor  區域3");
                        if(x<dist)
                        {
                            if(x==0)
                            {
                                x=10;
                                dist=10;
                            }
                            else
                                dist = x;
                        }
                    }
                    else
                    {
                        dist = previewHeight-y;
                        if(dist>=rectSize)
                        {
                            if(x>=rectSize)
                            {
                                dist=rectSize;
                            }
                            else if(x!=0)
                                dist = x;
                            else
                            {
                                x=10;
                                dist=10;
                            }
                        }
                    }
                }
                else
                {
                    dist = preWidth-x;
                    if(dist<rectSize || (y-preHeight)<rectSize)
                    {
                        Log.d("Cameraqqw", "transCoor  區域3 else if");
                        if(dist>=(y-preHeight))
                            dist = rectSize;
                    }
                    else
                    {
                        dist = rectSize;
                    }
                }

                // Lower half: y maps to a positive value, while x left of the center maps
                // negative.
                distY = (int)(((float)(y-preHeight)*disty));
                distX = (int)(((float)(preWidth - x)*distx))*-1;
                left = distX-dist;top = distY-dist;
                right = distX+dist;bottom = distY+dist;
                Log.d("Cameraqqw", "transCoor  區域3distX:"+distX+"distY"+distY);
                Log.d("Cameraqqw", "transCoor  區域3rectSize:"+dist+"左:"+left+"上:"+top+"右:"+right+"下:"+bottom);
            }
            else if(x>preWidth && y>preHeight)//區域4
            {
                Log.d("Cameraqqw", "transCoor  區域4");
                dist = previewWidth-x;
                if(dist<rectSize || previewHeight-y<rectSize)
                {
                    Log.d("Cameraqqw", "transCoor  區域4 // 對焦區域超出螢幕");

                    if(dist<rectSize)
                    {
                        if(previewHeight-y<rectSize && dist>=previewHeight-y)
                            dist = previewHeight-y;
                    }
                    else
                    {
                        if(previewHeight-y>=rectSize)
                            dist = rectSize;
                        else if(dist>=rectSize || dist>=previewHeight-y)
                            dist = previewHeight-y;
                    }
                }
                else
                {
                    dist = x-preWidth;
                    if(dist<rectSize || (y-preHeight)<rectSize)
                    {
                        Log.d("Cameraqqw", "transCoor  區域4 // 對焦區域超出螢幕 else if");
                        if(dist>=(y-preHeight))
                            dist = y-preHeight;
                    }
                    else
                    {
                        dist = rectSize;
                    }
                }

                distX = (int)(((float)(x - preWidth)*distx));
                distY = (int)(((float)(y-preHeight)*disty));
                left = distX-dist;
                top = distY-dist;
                right = distX+dist;
                bottom = distY+dist;
                Log.d("Cameraqqw", "transCoor  區域4rectSize:"+dist+"左:"+left+"上:"+top+"右:"+right+"下:"+bottom);
            }
        }
        // All four zero means no quadrant matched, so a fixed small rect is used instead; each
        // side is then clamped to ±1000.
        if(left==0 && top ==0 && right==0 && bottom==0)
        {
            left = 203;
            top = -80;
            right = 205;
            bottom = -78;
        }
        if (left>1000)
        {
            left = 1000;
        }
        else if (left<-1000)
        {
            left=-1000;
        }

        if(top>1000)
            top=1000;
        else if(top<-1000)
            top=-1000;

        if (right>1000)
        {
            right=1000;
        }
        else if (right<-1000)
        {
            right=-1000;
        }

        if(bottom>1000)
        {
            bottom = 1000;
        }
        else if (bottom<-1000)
        {
            bottom= -1000;
        }
        mCheckTouchAres =0x1;
        Log.d("Cameraqqw", "transCoor  left: "+left+" top: "+ top+" right: "+right+" bottom: "+bottom);
        // Also stored in the field, because MytouchListener passes touch to the focus setter.
        touch = new int[]{left, top, right, bottom};
        return touch;
    }

    /**
     * Builds a popup asking whether to keep the pictures. Save continues as the done button does.
     * No refreshes Global.mCount through the native GetCount call, deletes each <id>.jpg and
     * closes. The popup is centered on the preview frame, and its views are kept so the
     * orientation listener can rotate them.
     */
    private void showRemindPWindow()
    {
        // Reset to null, so a new popup with new listeners is built on every call.
        mRemindPW = null;

        if (mRemindPW == null)
        {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mViewRemindPW = mInflater.inflate(R.layout.layout_camera_remind, null);

            mDetermineBtn = (LinearLayout) mViewRemindPW.findViewById(R.id.textview_save);
            mCancelBtn = (LinearLayout) mViewRemindPW.findViewById(R.id.textview_no);

            mRemindPW = new PopupWindow(mViewRemindPW, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mRemindPW.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mRemindPW.setFocusable(true);
        }

        mDetermineBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mRemindPW.isShowing())
                {
                    mRemindPW.dismiss();
                }

                isTakeContinuePicture = true;

                if(mIsTakePicture == true)
                {
                    if(mIsViewPageAddPage == true)
                    {
                        Intent intent2 = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isViewPageAddPage", mIsViewPageAddPage);
                        bundle.putInt("isWhichCall", 2);
                        bundle.putString("noteID", m_FromNoteID);
                        intent2.putExtra("ArrayPageId", getPageIds());
                        bundle.putInt("insertPageIndex", m_WNCamera_InsertIndex);
                        intent2.putExtras(bundle);
                        intent2.setClass(Camera.this, MultiplePagesView.class);
                        Camera.this.startActivity(intent2);
                        finish();
                    }
                    else
                    {
                        if(mIsViewPageAddPage == false)
                        {
                            Global mGlobal = MainFragment.mGlobal;
                            int noteCount = mGlobal.mDBManger.getTheCategoryNoteCount(Global.mSelectedCategory);
                            String noteID = PPUtility.getUUID();
                            String noteName;
                            m_FromNoteID = noteID;

                            Log.d(Global.TAG, "Camera 新增筆記本 mDetermineBtn.setOnClickListener Global.mSelectedCategory: " + Global.mSelectedCategory);
                            if (Global.mSelectedCategory.equals(getString(R.string.Com_all)))
                                noteName = getString(R.string.Com_unclassified);
                            else
                                noteName = Global.mSelectedCategory;//得到Category Name
                            Log.d(Global.TAG, "Camera 新增筆記本 mDetermineBtn.setOnClickListener noteName: " + noteName);

                            String photocardTitle = getString(R.string.Menu_create_new_doc) + noteCount;
                            boolean nameTaken = true;
                            mGlobal = MainFragment.mGlobal;
                            nameTaken = mGlobal.mDBManger.checkRepeatName(photocardTitle);
                            while(nameTaken)
                            {
                                noteCount++;
                                photocardTitle=getString(R.string.Menu_create_new_doc)+String.valueOf(noteCount);
                                mGlobal=MainFragment.mGlobal;
                                nameTaken = mGlobal.mDBManger.checkRepeatName(photocardTitle);
                            }

                            mGlobal = MainFragment.mGlobal;
                            int categoryID = mGlobal.mDBManger.getCategoryId(noteName);
                            Note note = new Note(noteID, photocardTitle,
                                    PPUtility.currentTimeToUnixTimestamp(),
                                    PPUtility.currentTimeToUnixTimestamp(),
                                    String.valueOf(categoryID), 0, "", "", 0, getString(R.string.size_a4),0);

                            mGlobal = MainFragment.mGlobal;
                            mGlobal.mDBManger.addNote(note);
                        }

                        Intent intent2 = new Intent();
                        //打包Options Bundle 回傳的資料
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isViewPageAdd", mIsViewPageAddPage);
                        bundle.putInt("isWhichCall", 2);
                        bundle.putString("noteID", m_FromNoteID);
                        intent2.putExtra("ArrayPageId", getPageIds());
                        intent2.putExtras(bundle);
                        intent2.setClass(Camera.this, MultiplePagesView.class);
                        Camera.this.startActivity(intent2);
                        finish();
                    }

                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Global.mCount = JNISDK_LITE.GetCount((Global.mDirectory + "/").getBytes(), 1);

                //取消出現remind菜單時，將使用者之前拍攝的資料刪除
                if (mIsViewPageAddPage == false)
                {
                    // Same count rule as onActivityResult: new-note mode subtracts every picture,
                    // adding mode subtracts one; only the <id>.jpg files are deleted here.
                    m_NotePageSize = m_NotePageSize - mPageId.size();
                    for (int i = 0; i < mPageId.size() ; i++)
                    {
                        new File(Global.mDirectory + "/" + mPageId.get(i) + ".jpg").delete();
                    }
                }
                else
                {
                    m_NotePageSize = m_NotePageSize - 1;
                    for( int i = 0 ; i < mPageId.size() ; i++)
                    {
                        new File(Global.mDirectory + "/" + mPageId.get(i) + ".jpg").delete();
                    }
                }
                if (mRemindPW.isShowing())
                {
                    mRemindPW.dismiss();
                }
                finish();
            }
        });

        mRemindPW.setFocusable(true);// 使其聚集
        mRemindPW.setOutsideTouchable(false);// 不允許在外點擊消失

        mViewRemindForRotatePW = mRemindPW.getContentView();
        mViewRemindForRotatePW.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mRemindPW.showAtLocation(mFrame, Gravity.CENTER, 0, 0);
    }

    /**
     * Main-thread handler for the activity's own timing work: init, preview restart, screen
     * timeout and deferred parameter updates.
     */
    @SuppressLint("HandlerLeak")
    private class MainHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // After init it hooks the preview callback so frame edge detection starts, then
                // posts the first one-shot focus 1.5 s later.
                case FIRST_TIME_INIT:
                {
                    initializeFirstTime();
                    if (mCameraDevice != null && mPreviewCallback != null) {
                        mCameraDevice.setPreviewCallback(mPreviewCallback);
                    }
                    mAutoFocusOnceHandler.postDelayed(autoFocusOnce, 1500);
                    break;
                }

                // Restarts the batch preview after the delay and finishes the JPEG latency
                // measurement if the callback left it open.
                case RESTART_PREVIEW:
                {
                    restartPreview();
                    if (mJpegPictureCallbackTime != 0)
                    {
                        long now = System.currentTimeMillis();
                        mJpegCallbackFinishTime = now - mJpegPictureCallbackTime;
                        mJpegPictureCallbackTime = 0;
                    }
                    break;
                }

                case CLEAR_SCREEN_DELAY:
                {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }

                // Retries with 0 extra bits; the bits saved in mUpdateSet are applied once the
                // camera is idle.
                case SET_CAMERA_PARAMETERS_WHEN_IDLE:
                {
                    setCameraParametersWhenIdle(0);
                    break;
                }
            }
        }
    }

    /**
     * Shows the fatal dialog with the camera error title and cannot-connect message, then the
     * activity ends through Util.
     */
    private void showCameraErrorAndFinish() {
        Resources ress = getResources();
        Util.showFatalErrorAndFinish(Camera.this,
                ress.getString(R.string.Menu_camera_error_title),
                ress.getString(R.string.Menu_cannot_connect_camera));
    }

    /**
     * Turns a hardware failure into the error dialog and false; runtime failures from
     * setPreviewDisplay or startPreview still propagate.
     */
    private boolean restartPreview() {
        try {
            startPreview();
        } catch (CameraHardwareException e) {
            showCameraErrorAndFinish();
            return false;
        }
        return true;
    }

    /**
     * Any failure releases the device before it is rethrown as a RuntimeException, so a
     * half-configured camera isn't kept open.
     */
    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            mCameraDevice.setPreviewDisplay(holder);
        } catch (Throwable ex) {
            closeCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }

    /**
     * Order: open the device if needed, stop a running preview, attach the surface, set the
     * display orientation, apply all parameters, register the error callback and start. Then it
     * marks previewing and idle and hooks frame detection. It does nothing while pausing or
     * finishing.
     */
    private void startPreview() throws CameraHardwareException {
        if (mPausing || isFinishing()) {
            return;
        }

        ensureCameraDevice();

        // If we're previewing already, stop the preview first (this will blank
        // the screen).
        if (mPreviewing) {
            stopPreview();
        }

        setPreviewDisplay(mSurfaceHolder);
        Util.setCameraDisplayOrientation(this, mCameraId, mCameraDevice);
        setCameraParameters(UPDATE_PARAM_ALL);
        mCameraDevice.setErrorCallback(mErrorCallback);

        try {
            Log.v(TAG, "startPreview");
            mCameraDevice.startPreview();
        } catch (Throwable ex) {
            closeCamera();
            throw new RuntimeException("startPreview failed", ex);
        }

        mPreviewing = true;
        mStatus = IDLE;
        if (mCameraDevice != null && mPreviewCallback != null) {
            mCameraDevice.setPreviewCallback(mPreviewCallback);
        }
    }

    private void stopPreview()
    {
        if (mCameraDevice != null && mPreviewing)
        {
            Log.v(TAG, "stopPreview");
            mCameraDevice.stopPreview();
        }

        mPreviewing = false;
        // If auto focus was in progress, it would have been stopped.
        clearFocusState();
    }

    /**
     * Opens through CameraHolder only when no device is held, keeps its first parameters for the
     * HUD, and sets a 90-degree display rotation right after opening.
     */
    private void ensureCameraDevice() throws CameraHardwareException {
        if (mCameraDevice == null) {
            mCameraDevice = CameraHolder.instance().open(mCameraId);
            mInitialParams = mCameraDevice.getParameters();
            mCameraDevice.setDisplayOrientation(90);
        }
    }
}
