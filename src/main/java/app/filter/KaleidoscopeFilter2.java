/*
 * Renders a zooming kaleidoscope of nested, mirrored copies of a video frame, optionally twisted
 * into a spiral. The spiral choice is fixed in the constructor and uploaded each frame as an int,
 * the slider scales how fast the zoom runs, and onPreDraw sets the offset from wall time. onDraw
 * sends all four uniforms through locations that onInit finds, so onInit must be called first.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class KaleidoscopeFilter2 extends GlFilter {
    private long startTime;
    private int sliderLocation;
    private final String sliderName = "sliderValue";
    private float slider = 0.5f;
    private int offsetLocation;
    private String offsetName = "offset";
    private float time;
    public int spiralLocation;
    /**
     * Uploaded unchanged as isSpiral. The shader takes its spiral branches only when this equals
     * 1, and any other value gives the plain zoom.
     */
    public int spiral;

    public KaleidoscopeFilter2(int spiral){
        this.spiral=spiral;
        // The zoom phase is offset × sliderValue × 4. Coordinates are centred and scaled by 1 /
        // 4^fract(phase / 2), so the image zooms through a factor of 4 every 2 phase units and
        // then wraps. At the default slider 0.5 the phase grows about 9.42 per second, giving one
        // zoom step every 0.21 s. A power-of-two zoom level is picked per pixel, from |1 − 2·uv|
        // per axis in plain mode or from the radius in spiral mode. uv2 then maps each ring back
        // into the texture. In spiral mode, atans (the angle scaled to 0..1) is added to the
        // phase, so the zoom shifts around the circle.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isSpiral;\n" +
                "uniform lowp int isActive;\n" +
                "lowp vec2 iMouse=vec2(0.5,0.5);   // Need Control\n" +
                "#define PI 3.141592653589793238462643383279502884197169\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "lowp vec4 orgImage = texture2D(inputImageTexture,textureCoordinate);\n" +
                "        lowp vec2 uv = textureCoordinate.xy ;\n" +
                "        lowp float atans = (atan(uv.x-0.5,uv.y-0.5)+3.14)/(3.14*2.0);\n" +
                "        lowp float time = offset * (sliderValue*4.0);\n" +
                "        uv.x -= iMouse.x;\n" +
                "        uv.y -= iMouse.y;\n" +
                "        if (isSpiral == 1)\n" +
                "        {\n" +
                "            uv *= (1./pow(4.,fract((time+atans)/2.0)));\n" +
                "        } else {\n" +
                "            uv *= (1./pow(4.,fract(time/2.0)));\n" +
                "        }\n" +
                "        uv += .5;\n" +
                "        lowp vec2 tri = abs(1.-(uv*2.0));\n" +
                "        if (isSpiral == 1)\n" +
                "        {\n" +
                "            tri = (vec2(length(uv-.5)))*2.;\n" +
                "        }\n" +
                "        lowp float zoom = min(pow(2.,floor(-log2(tri.x))),pow(2.,floor(-log2(tri.y))));\n" +
                "        lowp float zoom_id = log2(zoom)+1.;\n" +
                "        lowp float div = ((pow(2.,((-zoom_id)-1.))*((-2.)+pow(2.,zoom_id))));\n" +
                "        lowp vec2 uv2 = (((uv)-(div))*zoom);\n" +
                "        lowp vec4 fragColor = vec4(texture2D(inputImageTexture,uv2).rgb,1.0);\n" +
                "\t\tif(isActive==0){\n" +
                "        gl_FragColor = fragColor;\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");
        startTime= System.currentTimeMillis();
    }
    @Override
    public void onInit() {
        super.onInit();
        offsetLocation = GLES20.glGetUniformLocation(programHandle, offsetName);
        spiralLocation = GLES20.glGetUniformLocation(programHandle,"isSpiral");
        sliderLocation = GLES20.glGetUniformLocation(programHandle,sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(programHandle, "isActive");
    }
    @Override
    public void onPreDraw(){
        super.onPreDraw();
        if(!enabled)return;
        long current = System.currentTimeMillis();
        long d = current-startTime;
        // the clock restarts after 20 s; this frame still uses the elapsed time
        if(d>20000){startTime=System.currentTimeMillis();}
        time=d/1000f*2f*3.14159f*0.75f;
    }
    @Override
    public void setValue(float value) {
        slider = value;
    }
    @Override
    public void setTime(int time) {
        this.time = time;
    }
    @Override
    public void onDraw(){
        super.onDraw();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1i(spiralLocation,spiral);
        GLES20.glUniform1f(sliderLocation,slider);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }
}
