package render;

import filter.FilterItem;

/**
 * Shader step of an adjust filter group driven by a progress (0-100).
 */
public class ShaderFilter extends FilterItem {
    private int progress;

    public ShaderFilter() {
    }

    public ShaderFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
