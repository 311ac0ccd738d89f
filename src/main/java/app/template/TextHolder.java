/*
 * Wraps one string, set in the constructor and read through getText.
 */
package app.template;

/**
 * 一个 文本 数据的容器
 */
public class TextHolder {
    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
