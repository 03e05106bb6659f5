/*
 * Shapes cover art with a mask and a halo image. The mask's pixels set the source's alpha, and the
 * halo is then drawn on top. Mask and halo are decoded from resources and cached weakly by
 * resource id. The public overloads take a Bitmap or encoded bytes, optionally scale to a square
 * size, and all call the private three-bitmap compositor. When either resource id is not positive,
 * the source is returned unchanged, or null for the byte overload.
 */
package com.miraro.music.mymusic.gjson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class MusicPhotoUtil {
 
	/**
	 * Weak references let the collector reclaim decoded masks; getBitmap decodes again once a
	 * reference is cleared.
	 */
	private static SparseArray<WeakReference<Bitmap>> sBitmap = new SparseArray<WeakReference<Bitmap>>();
	 

    /**
     * Synchronized because the static SparseArray has no locking of its own.
     */
    public synchronized static Bitmap getBitmap( Context context , final int resId ){
    	WeakReference<Bitmap>maskResBitmapReferece = sBitmap.get(resId );
    	
    	Bitmap maskResBitmap = null;
        
        if(maskResBitmapReferece != null) maskResBitmap = maskResBitmapReferece.get();
        
        if(maskResBitmap == null ){
        	maskResBitmap = BitmapFactory.decodeResource(context.getResources(), resId );
        	
        	// A failed decode stores a reference to null, so the next call for that id tries
        	// decoding again.
        	sBitmap.put(resId, new WeakReference<Bitmap>(maskResBitmap));
        }
        return maskResBitmap;
    }
    
    public static Bitmap createMaskBitmap( Bitmap maskBitmap , Bitmap haloBitmap ,
            Bitmap srcBitmap ,int dstSize){
    	// All three are scaled to dstSize first, so the mask's size, and with it the output's, is
    	// dstSize by dstSize.
    	return createMaskBitmap( scaleBitmap(maskBitmap, dstSize) , scaleBitmap(haloBitmap, dstSize) ,scaleBitmap(srcBitmap, dstSize));
    }
    

    public static Bitmap createMaskBitmap( Context context  , final int maskResId , final int haloResId , Bitmap srcBitmap ,int dstSize ){
    	if( maskResId > 0 && haloResId > 0 ){
    		Bitmap maskBitmap = getBitmap(context, maskResId );		
    		Bitmap haloBitmap = getBitmap(context, haloResId );
    		srcBitmap = createMaskBitmap( maskBitmap, haloBitmap, srcBitmap ,dstSize);
    	}
    	return srcBitmap;
    }
    
    
    private static Bitmap scaleBitmap( Bitmap dstBitmap , int dstSize ){
		// Only the width is checked: a 100x80 bitmap with dstSize 100 passes through as is, while
		// other widths are center-cropped to a dstSize square.
		if( dstBitmap != null && dstBitmap.getWidth() != dstSize ){
			dstBitmap = ThumbnailUtils.extractThumbnail(dstBitmap, dstSize, dstSize );
		}
		return dstBitmap;
	}
    
    public static Bitmap createMaskBitmap( Context context , final int maskResId , final int haloResId , byte[] srcBitmapBuffer ){
    	Bitmap resultBitmap = null;
    	
    	if( maskResId > 0 && haloResId > 0 ){

    		Bitmap maskBitmap = getBitmap(context, maskResId );
    		
    		Bitmap haloBitmap = getBitmap(context, haloResId );
    		

    		// srcBitmapBuffer must be non-null; bytes that cannot be decoded leave the result
    		// null.
    		resultBitmap = BitmapFactory.decodeByteArray(srcBitmapBuffer, 0, srcBitmapBuffer.length);
    		if( resultBitmap != null ){
    			Bitmap dstBitmap = createMaskBitmap( maskBitmap, haloBitmap, resultBitmap);
				// When the compositor scaled a copy, this releases the decoded original.
				resultBitmap.recycle();
				resultBitmap = dstBitmap;
    		}
    	}
    	return resultBitmap;
    }
    
    /**
     * Nothing is pre-scaled here, so the output takes the mask's dimensions.
     */
    public static Bitmap createMaskBitmap( Context context , final int maskResId , final int haloResId , Bitmap srcBitmap  ){
    	if( maskResId > 0 && haloResId > 0 ){
    		Bitmap maskBitmap = getBitmap(context, maskResId );
    		Bitmap haloBitmap = getBitmap(context, haloResId );
    		return createMaskBitmap( maskBitmap , haloBitmap , srcBitmap );
    	}
    	
    	return srcBitmap;
    }
    
    
    private static Bitmap createMaskBitmap( Bitmap maskBitmap , Bitmap haloBitmap , Bitmap srcBitmap  ){
        if( maskBitmap != null && haloBitmap != null && srcBitmap != null ) {

                int maskWidth = maskBitmap.getWidth();
                int maskHeight = maskBitmap.getHeight();        
                int srcWidth = srcBitmap.getWidth();
                
                // The source is stretched to the mask's size so both pixel arrays line up index
                // for index.
                if( maskWidth != srcWidth || maskHeight != srcBitmap.getHeight() )
                    srcBitmap = Bitmap.createScaledBitmap(srcBitmap, maskWidth, maskHeight, true);

                int []maskBitmapPixels = new int[ maskWidth * maskHeight ];
                
                int []srcBitmapPixels = new int[ maskWidth * maskHeight ];
                
                maskBitmap.getPixels( maskBitmapPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
                
                srcBitmap.getPixels( srcBitmapPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
                int color = 0;
                 
                for( int i = 0;i<maskBitmapPixels.length  ;i++ ){
                    // For mask alpha a, the output alpha becomes 255 minus a over the source RGB.
                    // For example, alpha 0x80 gives 0xff000000 - 0x80000000 = 0x7f000000, about
                    // half opaque, and any opaque mask pixel such as white gives 0, fully
                    // transparent. Exact 0xff000000 also zeroes the RGB. A mask pixel of exactly 0
                    // leaves the source pixel, alpha included, untouched.
                    if( maskBitmapPixels[i] == 0xff000000 ){
                    	srcBitmapPixels[i]= 0x00 ;
                    }
                    else if ( maskBitmapPixels[i] != 0 ){   
                    	// 表示把黑色转为白色
                    	// 这里是假设黑色 与 白色是只有2个的.
                    	// 不然的话就应该用像素值的亮度.
                        color = maskBitmapPixels[i] & 0xff000000;   
                        color = 0xff000000 - color ;
                        srcBitmapPixels[i] = srcBitmapPixels[i]& 0x00FFFFFF;  
                        srcBitmapPixels[i] = srcBitmapPixels[i]|color;
                    }
                }
                	 
               
                // When no scaling was needed, this recycles the caller's own bitmap, which must
                // not be drawn afterwards.
                srcBitmap.recycle();
                Bitmap resultBitmap = Bitmap.createBitmap( maskWidth, maskHeight , Bitmap.Config.ARGB_8888);
                
                resultBitmap.setPixels( srcBitmapPixels , 0, maskWidth, 0, 0, maskWidth, maskHeight);
                
                Canvas canvas = new Canvas( resultBitmap );
                
                // The halo is drawn unscaled at the origin, so it covers the result only as far as
                // its own size reaches.
                canvas.drawBitmap( haloBitmap , 0 , 0 , null ); 
                return resultBitmap;
        }
        // If any input is null, the source comes back unmasked, or null when the source itself is
        // null.
        return srcBitmap;
	}
}
