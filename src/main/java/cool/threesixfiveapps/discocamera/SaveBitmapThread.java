/*
 * Saves the renderer's captured pixels off the GL thread, then posts the path saveBitmap returns
 * to the renderer's handler 20 ms later.
 */
package cool.threesixfiveapps.discocamera;

final class SaveBitmapThread
  extends Thread
{
	SaveBitmapThread(ShaderRenderer renderer)
  {
		this.renderer = renderer;
  }
  
  @Override
  public final void run()
  {
	  String savedPath = this.renderer.saveBitmap(this.renderer.viewWidth, this.renderer.viewHeight);
	  this.renderer.handler.postDelayed(new ShowResultRunnable(this, savedPath), 20L);
  }
  
  final ShaderRenderer renderer;
}
