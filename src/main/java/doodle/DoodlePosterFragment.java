package doodle;

import com.prisario.photoeditor.entity.TemplateBean;

import base.BaseFragment;
import event.SetPosterEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * The container of the poster template grids (frame.TemplateFragment): it keeps the template
 * picked in its pages. No screen of the tree puts it in a fragment container.
 */
public class DoodlePosterFragment extends BaseFragment {
    private TemplateBean.Template template;

    public TemplateBean.Template getTemplate() {
        return template;
    }

    /** Keeps the downloaded template and tells the grids to move their check mark. */
    public void setTemplate(TemplateBean.Template template) {
        this.template = template;
        EventBus.getDefault().post(new SetPosterEvent());
    }
}
