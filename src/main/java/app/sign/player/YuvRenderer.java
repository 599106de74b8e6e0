/*
 * Creates a RenderScript context for the given Context, kept in renderScript, and builds a
 * YUV-to-RGB intrinsic with four-unsigned-byte output elements.
 */
package app.sign.player;

import android.content.Context;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;

public class YuvRenderer{
	public RenderScript renderScript;
	public YuvRenderer(Context context){
		renderScript=RenderScript.create(context);
		ScriptIntrinsicYuvToRGB.create(renderScript,Element.U8_4(renderScript));
	}
}
