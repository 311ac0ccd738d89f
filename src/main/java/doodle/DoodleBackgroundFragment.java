package doodle;

import com.prisario.photoeditor.entity.FrameBean;

import base.BaseFragment;
import event.SetFrameEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * The other container of frame grids that frame.FrameFragment serves: it keeps the frame picked
 * in its pages. No screen of the tree puts it in a fragment container.
 */
public class DoodleBackgroundFragment extends BaseFragment {
    private FrameBean.Frame frame;

    public FrameBean.Frame getFrame() {
        return frame;
    }

    /** Keeps the frame (null for none) and tells the pages to move their check mark. */
    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        EventBus.getDefault().post(new SetFrameEvent());
    }
}
