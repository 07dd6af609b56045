/*
 * Hosts the video settings screen. It forces landscape while shown, and a radio bar swaps one
 * child settings page at a time into a container. It also blurs the camera overview's last frame
 * for the background. Each page is a new VideoSettingsChildFragment built with this fragment's
 * camera manager, so setP2PManager must run before the view is created, as newInstance does. The
 * close button pops the back stack, and onDetach restores the orientation saved on creation.
 */
package android.securenet.com.snvideo.fragment;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.utils.BlurBuilder;
import android.securenet.com.snvideo.view.SegmentedGroup;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.securenettech.actionsecurity6production.R;

/**
 * Handles all child fragment management from Video Settings Master
 */
public class VideoSettingsMasterFragment extends Fragment implements View.OnClickListener {
    public static final String TAG="VideoSettingsMasterFragment";

    //Fields

    private SegmentedGroup mSegmentedGroup;
    private FrameLayout mChildContainer;
    private P2PCameraManager mCameraManager;
    private int mOriginalOrientation;

    public static VideoSettingsMasterFragment newInstance(P2PCameraManager manager) {
        VideoSettingsMasterFragment fragment = new VideoSettingsMasterFragment();
        fragment.setP2PManager(manager);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //We force landscape orientation for settings
        mOriginalOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        View view = inflater.inflate(R.layout.video_settings_layout2, container, false);
        mChildContainer = view.findViewById(R.id.video_settings_selected);
        mSegmentedGroup = view.findViewById(R.id.video_settings_segmented_group);
        // The fourth button is checked before the listener is attached, so no page is added by it;
        // the About page is added explicitly below.
        final RadioButton aboutRb=(RadioButton)mSegmentedGroup.getChildAt(3);
        aboutRb.setChecked(true);
        mSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.video_settings_radio_about:
                        addChildFragment(R.layout.video_settings_about_child);
                        break;
                    case R.id.video_settings_radio_image:
                        addChildFragment(R.layout.video_settings_settings_child2);
                        break;
                    case R.id.video_settings_radio_date_time:
                        addChildFragment(R.layout.video_settings_date_time_child);
                        break;
                    case R.id.video_settings_radio_reboot:
                        addChildFragment(R.layout.video_settings_reboot_child);
                        break;

                }
            }
        });

        view.findViewById(R.id.video_settings_close).setOnClickListener(this);

        //get the first item
        addChildFragment(R.layout.video_settings_about_child);

        // Any failure while finding or blurring the frame is caught and logged, so the screen
        // still shows, without the blurred background.
        Fragment previousFrag;
        try {
            previousFrag = getFragmentManager().findFragmentByTag(CameraOverviewFragment.TAG);

            if(previousFrag!=null && previousFrag instanceof CameraOverviewFragment){
                Bitmap bitmap= BlurBuilder.fastBlur(((CameraOverviewFragment)previousFrag).getLastFrame());
                view.setBackground(new BitmapDrawable(getResources(),bitmap));
            } else {
                Log.e(TAG, "onCreate: frag is null or not the correct type" );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //restore previous orientation
        getActivity().setRequestedOrientation(mOriginalOrientation);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.video_settings_close){
            // Pops at once rather than queuing the change, so the settings screen is removed
            // before this click returns.
            getFragmentManager().popBackStackImmediate();
        }
    }




    /**
     * Each call builds a new page, so switching tabs fills the page again from the camera's cached
     * responses and does not keep earlier on-screen edits.
     */
    private void addChildFragment(int childRes) {

        VideoSettingsChildFragment fragment=VideoSettingsChildFragment.newInstance(childRes,
                mCameraManager);

        // The pages are this fragment's children, so they go when it is closed. Replace keeps a
        // single child page in the container.
        getChildFragmentManager().beginTransaction().replace(mChildContainer.getId(),fragment,"")
                .commit();
    }

    public void setP2PManager(P2PCameraManager manager) {
        this.mCameraManager=manager;
    }

}
