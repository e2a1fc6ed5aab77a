/*
 * Shows pictures from a native video source on a surface, drawing them on a background thread.
 * surfaceCreated starts a MyThread. While isRun holds, that thread locks the canvas, fills it
 * black, fetches picture bytes for slave_handle from CLib, decodes them and draws the bitmap
 * centred in displayWidth by displayHeight, then pauses 200 ms and posts the frame. The thread
 * ends on its own when the handle is not positive or no picture comes back. surfaceDestroyed
 * clears isRun and waits for it. setSlaveHandle must give a positive handle before the surface is
 * created, or the thread returns on its first frame.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixnezo.clib.CLib;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {  
  
    private MyThread myThread;  
    /**
     * Fetched during field initialization, after the SurfaceView constructor, so it is ready for
     * addCallback.
     */
    private SurfaceHolder holder = this.getHolder();  
      
    /**
     * The size used to centre each picture; the drawing thread reads it on every frame.
     */
    public void setDisplayMetrics(int x, int y)
    {
    	displayWidth = x;
    	displayHeight = y;
    }
    
    private int displayWidth;
    private int displayHeight;
    /**
     * The drawing thread reads this each frame; zero or less ends the thread.
     */
    private int slave_handle;
    
    public void setSlaveHandle(int handle) {
    	slave_handle = handle;
    }
    
    public CustomSurfaceView(Context context) { 
        super(context);  
        holder.addCallback(this);  
        // The first thread is built here. A Java Thread can be started only once, so
        // surfaceCreated builds a new one when this one has already been started.
        myThread = new MyThread(holder);//创建一个绘图线程  
    } 
      
    /*自定义的绘图线程，方便我们控制绘图*/  
    class MyThread extends Thread{  
        private SurfaceHolder holder;  
  
        /**
         * volatile, so a change made in surfaceDestroyed is seen by the drawing thread at its next
         * loop check.
         */
        public volatile boolean isRun;//标记位  
          
        public MyThread(SurfaceHolder holder){  
            this.holder = holder;  
                isRun = true;  
        }  
		@Override
        public void run() {  
            while(isRun){  
                Canvas canvas = null;
                try {  
                    //绘图  
                    synchronized (holder){  
                        // Null when the surface is not ready; the loop waits 200 ms and tries
                        // again without posting.
                        canvas = holder.lockCanvas();//获取当前的canvas对象
                        if (canvas == null) {
                            Thread.sleep(200);
                            continue;
                        }
                        // The thread stops once there is no video handle or no picture
                        if (slave_handle > 0) {
	                        Paint myPaint;
                            myPaint = new Paint();
                            myPaint.setAntiAlias(true);
                        	canvas.drawColor(Color.BLACK);
                        	byte []data = CLib.ClVideoGetPicture(slave_handle);
                        	if (data != null) {
                        		// A picture that fails to decode is skipped, leaving this frame
                        		// black.
                        		Bitmap myBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        		if (myBitmap != null)
                        			canvas.drawBitmap(myBitmap, (displayWidth - myBitmap.getWidth()) / 2, (displayHeight - myBitmap.getHeight()) / 2, myPaint);
                        		// The pause comes before the canvas is posted, which caps the rate
                        		// at about five frames a second.
                        		Thread.sleep(200);
                        	} else {
                        		// Returning inside try still runs finally, so the black frame is
                        		// posted before the thread ends.
                        		return;
                        	}
                        } else {
                        	return;
                        }
                    }  
  
                } catch (Exception e) {  
                	// Any exception, including an interrupt during the pause, is printed, and the
                	// loop continues while isRun holds.
                	e.printStackTrace();
                }finally{  
                        if(canvas != null) {
                            holder.unlockCanvasAndPost(canvas);//将绘制的canvas加入队列  
                        }
                }  
            }  
        }  
    }  
  
    @Override  
    public void surfaceCreated(SurfaceHolder holder) {  
        // A thread that has already run, such as one that ended on a missing picture, cannot be
        // started again, so a fresh one is built.
        if (myThread.getState() != Thread.State.NEW) {
            myThread = new MyThread(holder);
        }
        myThread.isRun = true;  
        myThread.start();  
    }  
  
	@Override  
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {  

    }  
  
    @Override  
    public void surfaceDestroyed(SurfaceHolder holder) {  
        // The loop ends after the current frame finishes, and this waits for it.
        myThread.isRun = false;  
        try {
            myThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the calling thread instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }

}
