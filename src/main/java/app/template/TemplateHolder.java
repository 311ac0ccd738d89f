/*
 * Wraps one template from the template entity. It is set in the constructor and only read through
 * getTemplate.
 */
package app.template;

import com.prisario.photoeditor.entity.TemplateBean;

/**
 * 模板的容器
 */
public class TemplateHolder {

    private TemplateBean.Template template;

    public TemplateHolder(TemplateBean.Template template) {
        this.template = template;
    }

    public TemplateBean.Template getTemplate() {
        return template;
    }
}
