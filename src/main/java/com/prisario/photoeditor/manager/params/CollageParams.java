/*
 * Start parameters of the collage screen on top of BaseParams: a resource type and group name to
 * open first, plus an optional font, frame or poster template. The parcel holds the base fields
 * first, then these five in one fixed order that the constructor and writeToParcel share. The
 * setters return this for chaining, like the base setters.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.collage.template.Template;

/**
 * Start parameters of the collage screen.
 */
public class CollageParams extends BaseParams<CollageParams> {
    public static final String TAG = "CollageParams";
    /**
     * Starts at -1 and stays so unless setOpenResourceType is called.
     */
    private int openResourceType = -1;
    private String openResourceGroupName;
    private FontEntity fontEntity;
    private FrameBean.Frame frame;
    private Template template;
    public CollageParams() {
    }

    protected CollageParams(Parcel in) {
        // super(in) must run first, because writeToParcel writes the base fields before these.
        super(in);
        openResourceType = in.readInt();
        openResourceGroupName = in.readString();
        // Each nested object is read with its own class's loader; a null written by
        // writeParcelable reads back as null, so any of the three may be absent.
        fontEntity = in.readParcelable(FontEntity.class.getClassLoader());
        frame = in.readParcelable(FrameBean.Frame.class.getClassLoader());
        template = in.readParcelable(Template.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay in the same order as the reads in the Parcel constructor.
        dest.writeInt(openResourceType);
        dest.writeString(openResourceGroupName);
        dest.writeParcelable(fontEntity, flags);
        dest.writeParcelable(frame, flags);
        dest.writeParcelable(template, flags);
    }

    public int getOpenResourceType() {
        return openResourceType;
    }

    public CollageParams setOpenResourceType(int openResourceType) {
        this.openResourceType = openResourceType;
        return this;
    }

    public String getOpenResourceGroupName() {
        return openResourceGroupName;
    }

    public CollageParams setOpenResourceGroupName(String openResourceGroupName) {
        this.openResourceGroupName = openResourceGroupName;
        return this;
    }
    public FontEntity getFontEntity() {
        return fontEntity;
    }

    public CollageParams setFontEntity(FontEntity fontEntity) {
        this.fontEntity = fontEntity;
        return this;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public CollageParams setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        return this;
    }

    public Template getTemplate() {
        return template;
    }

    public CollageParams setTemplate(Template template) {
        this.template = template;
        return this;
    }
    /**
     * Android uses CREATOR to rebuild the params from a parcel; it calls the protected
     * constructor, which reads the base fields first.
     */
    public static final Creator<CollageParams> CREATOR = new Creator<CollageParams>() {
        @Override
        public CollageParams createFromParcel(Parcel in) {
            return new CollageParams(in);
        }

        @Override
        public CollageParams[] newArray(int size) {
            return new CollageParams[size];
        }
    };
}
