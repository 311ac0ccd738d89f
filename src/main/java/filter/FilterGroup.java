/*
 * Chains filters on the GPU. onOutputSizeChanged allocates one offscreen framebuffer with a
 * texture for every filter except the last. onDraw then feeds each filter's output texture to the
 * next filter and lets the last one draw into whatever framebuffer was bound on entry. Nothing is
 * drawn until a size has been set.
 */
package filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters applied one after the other: each draws into an offscreen texture that the next one
 * reads; the last draws into the framebuffer bound by the caller.
 */
public class FilterGroup extends FilterItem {
    /**
     * The group's own ordered copy; the list given to the constructor is copied, not kept.
     */
    private final List<FilterItem> filters = new ArrayList<>();
    private int[] frameBuffers;
    private int[] frameBufferTextures;

    public FilterGroup(List<FilterItem> filters) {
        // A null list gives an empty group.
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }

    public List<FilterItem> getFilters() {
        return filters;
    }

    public void addFilter(FilterItem filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public void clearFilters() {
        filters.clear();
    }

    public int getFilterCount() {
        return filters.size();
    }

    @Override
    public String getKey() {
        // Joins the children's keys in order, so "A0" then "B1" gives "A0B1", and reordering the
        // filters changes the key.
        StringBuilder key = new StringBuilder();
        for (FilterItem filter : filters) {
            key.append(filter.getKey());
        }
        return key.toString();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (FilterItem filter : filters) {
            filter.ifNeedInit();
        }
    }

    @Override
    public void destroy() {
        deleteFrameBuffers();
        for (FilterItem filter : filters) {
            filter.destroy();
        }
        super.destroy();
    }

    private void deleteFrameBuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBufferTextures = null;
            frameBuffers = null;
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The old buffers are freed first because they have the old size.
        deleteFrameBuffers();
        for (FilterItem filter : filters) {
            filter.ifNeedInit();
            filter.onOutputSizeChanged(width, height);
        }
        // One buffer sits between each pair of filters: 3 filters get 2, while one filter or none
        // get 0. onDraw relies on this count matching the list, so changing the filters needs
        // another size call.
        int count = Math.max(0, filters.size() - 1);
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Null data allocates an empty width by height texture for the stage to render into.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            // Unbinds both, so later GL calls do not write into this buffer.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (frameBuffers == null || filters.isEmpty()) {
            return;
        }
        int[] target = new int[1];
        // Remembers the framebuffer the caller bound, which may be the screen (0), so the last
        // stage lands there.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            boolean last = i == filters.size() - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? target[0] : frameBuffers[i]);
            GLES20.glClearColor(0, 0, 0, 0);
            filters.get(i).onDraw(input, cubeBuffer, textureBuffer);
            if (!last) {
                // With 3 filters, filter 0 reads textureId into buffer 0, filter 1 reads texture 0
                // into buffer 1, and filter 2 reads texture 1 into the caller's target.
                input = frameBufferTextures[i];
            }
        }
    }
}
