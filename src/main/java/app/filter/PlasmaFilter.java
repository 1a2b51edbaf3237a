/*
 * Multiplies a video frame by an animated, ring-shaped fractal noise pattern. The noise is read
 * from the frame's own texture, so the pattern changes with the picture. onPreDraw turns elapsed
 * milliseconds into the offset, and setValue stores the value sent as touchX. onDraw uploads the
 * offset, touchX and the active flag through locations that onInit looks up.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class PlasmaFilter extends GlFilter {
    private long startTime;
    private final String touchName = "touchX";
    /**
     * Sent as touchX, which the shader uses both inside the base of the ring term and as its
     * exponent, so 0.5 gives a square-root shaping.
     */
    private float touchValue = 0.5f;
    private int offsetLocation;
    private String offsetName = "offset";
    private float time;
    private int touchLocation;

    public PlasmaFilter() {
        // fbm sums five octaves (i = 1 to 5) of absolute-valued noise at doubling frequency and
        // halving weight. dualfbm warps the coordinates with two drifting fbm samples and rotates
        // them by time × 0.2, where time is offset × 0.15. circ builds log-polar rings from the
        // radius, and the ring scale p / exp(mod(time × 10, π)) repeats about every 0.44 s. The
        // colour is 1 / rz, so higher noise gives darker pixels, and this colour multiplies the
        // frame's own colour.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp int isActive;\n" +
                "#define iResolution vec2(1.0,1.0)\n" +
                "uniform float touchX;\n" +
                "uniform float touchY;\n" +
                "#define iMouse vec2(0.5,0.5) \n" +
                "#define time offset*0.15\n" +
                "#define tau 6.2831853\n" +
                "mat2 makem2(in float theta){float c = cos(theta);float s = sin(theta);return mat2(c,-s,s,c);}\n" +
                "float noise( in vec2 x ){return texture2D(inputImageTexture, x*.0125).x;}\n" +
                "\n" +
                "float fbm(in vec2 p)\n" +
                "{\n" +
                "float z=1.;\n" +
                "float rz = 0.;\n" +
                "vec2 bp = p;\n" +
                "for (float i= 1.;i < 6.;i++)\n" +
                "{\n" +
                "rz+= abs((noise(p)-0.5)*2.)/z;\n" +
                "z = z*2.;\n" +
                "p = p*2.;\n" +
                "}\n" +
                "return rz;\n" +
                "}\n" +
                "\n" +
                "float dualfbm(in vec2 p)\n" +
                "{\n" +
                "    //get two rotated fbm calls and displace the domain\n" +
                "vec2 p2 = p*.7;\n" +
                "vec2 basis = vec2(fbm(p2-time*1.6),fbm(p2+time*1.7));\n" +
                "basis = (basis-.5)*.2;\n" +
                "p += basis;\n" +
                "\n" +
                "//coloring\n" +
                "return fbm(p*makem2(time*0.2));\n" +
                "}\n" +
                "\n" +
                "float circ(vec2 p) \n" +
                "{\n" +
                "float r = length(p);\n" +
                "r = log(sqrt(r));\n" +
                "return abs(mod(r*4.,tau)-3.14)*3.+.2;\n" +
                "\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "vec2 p = textureCoordinate.xy / iResolution.xy-0.5;\n" +
                "p.x *= iResolution.x/iResolution.y;\n" +
                "p*=4.;\n" +
                "float rz = dualfbm(p);\n" +
                "//rings\n" +
                "p /= exp(mod(time*10.,3.14159));\n" +
                "rz *= pow(abs((touchX-circ(p))),touchX);\n" +
                "//final color\n" +
                "vec3 col = vec3(1.,1.,1.)/rz;\n" +
                "col=pow(abs(col),vec3(.99));\n" +
                "vec4 ocol = texture2D(inputImageTexture, textureCoordinate.xy / iResolution.xy);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = vec4(col,1.) * ocol;\n" +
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
        touchLocation = GLES20.glGetUniformLocation(programHandle,touchName);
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
        // The offset reaches about 94.2 before the 20 s restart, which brings the shader's time to
        // about 14.1.
        time=d/1000f*2f*3.14159f*0.75f;
    }
    @Override
    public void setValue(float value) {
       // No range check is made; the value reaches the shader as it is on the next onDraw.
       this.touchValue = value;

    }
    @Override
    public void setTime(int time) {
        super.setTime(time);
    }
    @Override
    public void onDraw(){
        super.onDraw();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(touchLocation,touchValue);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }

}
