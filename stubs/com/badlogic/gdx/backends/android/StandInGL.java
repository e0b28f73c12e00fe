// Stand-in for the GPU's OpenGL ES 2.0 driver where there is none (Robolectric gives no GL): every GL
// call draws nothing. Calls that make GL objects hand out fresh ids, shaders compile and programs link,
// and queries answer an ES 2.0 version and fixed sizes, so libGDX's own meshes, shaders, textures and
// fonts run on it. One object serves as GL20 (Gdx.gl) and as the GL10 the surface callbacks are given.
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

final class StandInGL implements InvocationHandler {
    private int ids = 0;

    static Object create() {
        return Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
                new Class<?>[]{GL20.class, javax.microedition.khronos.opengles.GL10.class}, new StandInGL());
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "glGenTexture": case "glGenBuffer": case "glGenFramebuffer": case "glGenRenderbuffer":
            // Locations also come fresh for every name, even one the program lacks, where GL
            // answers -1.
            case "glCreateShader": case "glCreateProgram": case "glGetUniformLocation": case "glGetAttribLocation":
                return ++ids;
            case "glGetShaderiv": case "glGetProgramiv":
                // compile and link status succeed; no active attributes or uniforms are listed
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            case "glGetIntegerv":
                // Every pname gets 4096, and an argument that is not an IntBuffer is left
                // untouched, whereas GL fills each query with its own value.
                if (args[1] instanceof IntBuffer) ((IntBuffer) args[1]).put(0, 4096);
                return null;
            case "glGetString":
                return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "StandInGL";
        }
        Class<?> type = method.getReturnType();
        if (type == int.class) return 0;
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == String.class) return "";
        return null;
    }
}
