package app.template;

/**
 * 几个空的数据容器对象
 */
public class EmptyHolderC {}
