package frame;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.FrameBean;

import java.util.ArrayList;

import event.SetFrameEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * The collage's frame tool, put in the activity's fragment container: the shop's frame-type tabs,
 * with one FrameFragment page per frame type. The pages read and set the collage's frame through
 * getFrame and setFrame.
 */
public class DoodleFragment extends FrameTypeFragment {
    private CollageActivity collageActivity;

    @Override
    protected int getLayoutId() {
        return com.prisario.browser.R.layout.fragment_collage_frame;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        collageActivity = (CollageActivity) context;
    }

    @Override
    protected Fragment createPage(ArrayList<FrameBean.Frame> frames) {
        return FrameFragment.newInstance(frames);
    }

    /** The frame the collage shows; null for none. */
    public FrameBean.Frame getFrame() {
        return collageActivity.getCurrentFrame();
    }

    /** Shows the frame on the collage (null takes it off) and tells the pages to move their check mark. */
    public void setFrame(FrameBean.Frame frame) {
        collageActivity.setCollageFrame(frame);
        EventBus.getDefault().post(new SetFrameEvent());
    }
}
