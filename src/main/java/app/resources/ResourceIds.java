/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.resources;

/**
 * 资源ID类
 * 用于存储应用中的资源ID
 */
public final class ResourceIds {
    public static final int mainLayoutId = 2131820603;
}
