/*
 * Bundles what the photo picker needs at launch and moves it across an Android Parcel: how many
 * photos may be picked, a tag and optional function or resource names for what follows, and an
 * optional font, frame or collage template. The tag, counts and resource fields travel as ints and
 * strings, and the font, frame and template travel as nested Parcelables. Setters return this for
 * chaining. The Parcel constructor mirrors writeToParcel field by field, after the superclass
 * part.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.collage.template.Template;

/**
 * Start parameters of the photo picker screen.
 */
public class PhotoSelectParams extends BaseParams<PhotoSelectParams> {
    public static final String TAG = "PhotoSelectParams";
    private int openTag;
    /**
     * Both counts default to 1. Neither setter clamps or compares them, so callers keep
     * minPhotoCount at or below maxPhotoCount themselves.
     */
    private int maxPhotoCount = 1;
    private int minPhotoCount = 1;
    private String openFunctionName;
    /**
     * Holds -1 until a caller sets a resource type, the same default EditorParams uses.
     */
    private int openResourceType = -1;
    private String openResourceGroupName;
    private FontEntity fontEntity;
    private FrameBean.Frame frame;
    private Template template;
    public PhotoSelectParams() {
    }

    protected PhotoSelectParams(Parcel in) {
        super(in);
        // The read order must match writeToParcel: tag, max, min, function name, resource type,
        // group name, font, frame, template. Changing one side without the other shifts every
        // later read.
        openTag = in.readInt();
        maxPhotoCount = in.readInt();
        minPhotoCount = in.readInt();
        openFunctionName = in.readString();
        openResourceType = in.readInt();
        openResourceGroupName = in.readString();
        // Each nested object is read with its own class's loader so the Parcel can build the
        // concrete type.
        fontEntity = in.readParcelable(FontEntity.class.getClassLoader());
        frame = in.readParcelable(FrameBean.Frame.class.getClassLoader());
        template = in.readParcelable(Template.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(openTag);
        dest.writeInt(maxPhotoCount);
        dest.writeInt(minPhotoCount);
        dest.writeString(openFunctionName);
        dest.writeInt(openResourceType);
        dest.writeString(openResourceGroupName);
        // Any of font, frame and template may be null. writeParcelable records the absence, and
        // readParcelable in the constructor gives null back.
        dest.writeParcelable(fontEntity, flags);
        dest.writeParcelable(frame, flags);
        dest.writeParcelable(template, flags);
    }

    /** 0 editor, 1 collage, 2 freestyle, 3 stitch, 4 multi-fit, 6 hand the picked photo back; -1 see openFunctionName/resource. */
    public int getOpenTag() {
        return openTag;
    }

    public PhotoSelectParams setOpenTag(int openTag) {
        this.openTag = openTag;
        return this;
    }

    public int getMaxPhotoCount() {
        return maxPhotoCount;
    }

    public PhotoSelectParams setMaxPhotoCount(int maxPhotoCount) {
        this.maxPhotoCount = maxPhotoCount;
        return this;
    }

    public int getMinPhotoCount() {
        return minPhotoCount;
    }

    public PhotoSelectParams setMinPhotoCount(int minPhotoCount) {
        this.minPhotoCount = minPhotoCount;
        return this;
    }

    public String getOpenFunctionName() {
        return openFunctionName;
    }

    public PhotoSelectParams setOpenFunctionName(String openFunctionName) {
        this.openFunctionName = openFunctionName;
        return this;
    }
    public int getOpenResourceType() {
        return openResourceType;
    }

    public PhotoSelectParams setOpenResourceType(int openResourceType) {
        this.openResourceType = openResourceType;
        return this;
    }

    public String getOpenResourceGroupName() {
        return openResourceGroupName;
    }

    public PhotoSelectParams setOpenResourceGroupName(String openResourceGroupName) {
        this.openResourceGroupName = openResourceGroupName;
        return this;
    }
    public FontEntity getFontEntity() {
        return fontEntity;
    }

    public PhotoSelectParams setFontEntity(FontEntity fontEntity) {
        this.fontEntity = fontEntity;
        return this;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public PhotoSelectParams setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        return this;
    }

    public Template getTemplate() {
        return template;
    }

    public PhotoSelectParams setTemplate(Template template) {
        this.template = template;
        return this;
    }
    /**
     * Android looks up this static CREATOR field to rebuild PhotoSelectParams from a Parcel
     * through the protected constructor.
     */
    public static final Creator<PhotoSelectParams> CREATOR = new Creator<PhotoSelectParams>() {
        @Override
        public PhotoSelectParams createFromParcel(Parcel in) {
            return new PhotoSelectParams(in);
        }

        @Override
        public PhotoSelectParams[] newArray(int size) {
            return new PhotoSelectParams[size];
        }
    };
}
