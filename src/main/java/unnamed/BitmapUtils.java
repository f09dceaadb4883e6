/*
 * Static helpers for Android bitmaps. They compute rectangles that fit inside or cover a target,
 * scale and crop bitmaps to those rectangles, and decode bytes with sampling. They also cut
 * bitmaps to a mask or a circle, compress to bytes or files, and check JPEG and PNG headers. The
 * rectangle methods feed the scaling ones: scaleBitmapByType and scaleBitmapToRect call
 * getCenterCropRect or getFitInsideRect, then resize to the width and height returned. Some
 * methods recycle their input bitmap when they return a new one, so callers must stop using the
 * argument afterwards. Some catch OutOfMemoryError, print it and return the input or null instead.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图工具类
 */
public class BitmapUtils {
    /**
     * Null and already-recycled bitmaps are skipped, so this can be called on any reference
     * without checking it first.
     */
    public static void recycleBitmap(Bitmap bitmap){
        if(bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    /**
     * 将源矩形按比例缩放以放入目标矩形，长或宽一边相等
     *
     * @param coordSrc 源矩形
     * @param coordDst 目的矩形
     *
     * @return 缩放到目标范围后的源矩形
     */
    public static Rect getFitInsideRect(Rect coordSrc, Rect coordDst) {
        Rect coordResult = null;

        // Either rectangle null gives null; a source with both sides zero reaches a division by
        // zero below and throws ArithmeticException.
        if (coordSrc != null && coordDst != null) {
            // Only the destination's width and height are used, so the result is positioned
            // relative to the destination's own origin, not its left and top.
            coordResult = new Rect(0, 0, coordDst.width(), coordDst.height());

            // Aspect ratios are compared by cross-multiplying. A wider source keeps the full
            // destination width and shrinks the height; otherwise the full height is kept. E.g.
            // source 400x200 into 100x100: 40000 > 20000, so bottom = 200*100/400 = 50, giving
            // 100x50.
            if (coordSrc.width() * coordDst.height() > coordDst.width() * coordSrc.height()) {
                coordResult.bottom = coordSrc.height() * coordDst.width() / coordSrc.width();
            }
            else {
                coordResult.right = coordSrc.width() * coordDst.height() / coordSrc.height();
            }

            // The leftover space is halved to centre the result; for the 100x50 example offsetY is
            // 50, moving it to top 25, bottom 75, and integer halving drops an odd leftover pixel.
            int nOffsetX = coordDst.width() - coordResult.width();
            int nOffsetY = coordDst.height() - coordResult.height();

            coordResult.left += nOffsetX / 2;
            coordResult.right += nOffsetX / 2;
            coordResult.top += nOffsetY / 2;
            coordResult.bottom += nOffsetY / 2;

            // Sizes are then forced to at least 2 and to even numbers by moving only the right or
            // bottom edge, so the result can differ by a pixel from the exact ratio.
            if (coordResult.width() < 2) {
                coordResult.right = 2;
            }

            if (coordResult.height() < 2) {
                coordResult.bottom = 2;
            }

            if (coordResult.width() % 2 != 0) {
                coordResult.right++;
            }

            if (coordResult.height() % 2 != 0) {
                coordResult.bottom++;
            }
        }

        return coordResult;
    }

    /**
     * 将源矩形按比例缩放以覆盖目标矩形，长或宽一边相等
     *
     * @param coordSrc 源矩形
     * @param coordDst 目的矩形
     *
     * @return 缩放到目标范围后的源矩形
     */
    public static Rect getCenterCropRect(Rect coordSrc, Rect coordDst) {
        Rect coordResult = null;

        // Either rectangle null gives null; with a positive destination, a source with any zero
        // side makes the division below throw ArithmeticException.
        if (coordSrc != null && coordDst != null) {
            coordResult = new Rect(0, 0, coordDst.width(), coordDst.height());

            // A wider source keeps the full destination height and grows wider than the
            // destination; otherwise it keeps the full width and grows taller. E.g. source 400x200
            // for 100x100: right = 400*100/200 = 200, giving 200x100.
            if (coordSrc.width() * coordDst.height() > coordDst.width() * coordSrc.height()) {
                coordResult.right = coordSrc.width() * coordDst.height() / coordSrc.height();
            }
            else {
                coordResult.bottom = coordSrc.height() * coordDst.width() / coordSrc.width();
            }

            // Here the leftover is zero or negative, so centring pushes the rectangle past the
            // destination: offsetX = -100 gives left -50, right 150.
            int nOffsetX = coordDst.width() - coordResult.width();
            int nOffsetY = coordDst.height() - coordResult.height();

            coordResult.left += nOffsetX / 2;
            coordResult.right += nOffsetX / 2;
            coordResult.top += nOffsetY / 2;
            coordResult.bottom += nOffsetY / 2;

            // Same minimum-of-2 and even-size adjustments as in getFitInsideRect.
            if (coordResult.width() < 2) {
                coordResult.right = 2;
            }

            if (coordResult.height() < 2) {
                coordResult.bottom = 2;
            }

            if (coordResult.width() % 2 != 0) {
                coordResult.right++;
            }

            if (coordResult.height() % 2 != 0) {
                coordResult.bottom++;
            }
        }

        return coordResult;
    }

    /**
     * Scales the bitmap to cover coordDst using getCenterCropRect, then crops the overflow by
     * drawing it centred onto a new bitmap of exactly the destination size in the source's config.
     * The source is returned unchanged when an argument is null, a destination side is not
     * positive, or the size already matches; the source itself is not recycled.
     */
    public static Bitmap scaleBitmapToRect(Bitmap bmpSrc, Rect coordSrc, Rect coordDst) {
        if (bmpSrc != null && coordSrc != null && coordDst != null) {
            int dstWidth = coordDst.width();
            int dstHeight = coordDst.height();

            if (dstWidth > 0 && dstHeight > 0 && (bmpSrc.getWidth() != dstWidth || bmpSrc.getHeight() != dstHeight)) {
                Rect coord2 = getCenterCropRect(coordSrc, coordDst);

                dstWidth = coord2.width();
                dstHeight = coord2.height();

                // With filtering off, the resize samples pixels without bilinear smoothing.
                Bitmap bmpTemp = Bitmap.createScaledBitmap(bmpSrc, coord2.width(), coord2.height(), false);

                // A cover size equal to the destination is returned directly; anything larger must
                // be cropped.
                if (bmpTemp.getWidth() != coordDst.width() || bmpTemp.getHeight() != coordDst.height()) {
                    Bitmap bmpNew = Bitmap.createBitmap(coordDst.width(), coordDst.height(), bmpSrc.getConfig());
                    Canvas cv1 = new Canvas(bmpNew);

                    cv1.save();

                    // The cover rectangle is never smaller than the destination, so these offsets
                    // are zero or negative and trim equal amounts from both sides; a 200x100 cover
                    // in a 100x100 target is drawn at x = -50.
                    int offsetX = (coordDst.width() - dstWidth) / 2;
                    int offsetY = (coordDst.height() - dstHeight) / 2;

                    cv1.drawBitmap(bmpTemp, offsetX, offsetY, null);
                    cv1.restore();

                    cv1.save(Canvas.ALL_SAVE_FLAG);

                    // The intermediate bitmap is only needed for the draw, so it is freed once
                    // copied.
                    bmpTemp.recycle();

                    bmpSrc = bmpNew;
                }
                else {
                    bmpSrc = bmpTemp;
                }
            }
        }

        return bmpSrc;
    }

    public static Bitmap decodeSampledBitmap(byte[] in_Bytes , int widthMax , int heightMax){
        Bitmap out_Bitmap = null;

        if(null != in_Bytes && in_Bytes.length != 0){
            BitmapFactory.Options options = new BitmapFactory.Options();
            int inSampleSize = 1;

            //压缩到规定的尺寸
            if(widthMax != 0 && heightMax != 0){
                // The first pass reads only the header, filling outWidth and outHeight without
                // allocating pixels; a zero width or height limit skips it and decodes at full
                // size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(in_Bytes, 0, in_Bytes.length, options);
                inSampleSize = calculateInSampleSize(options , widthMax , heightMax , false);
            }

            // The same options object is reused, so the bounds-only flag must be cleared or the
            // real decode would return no pixels.
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;

            // Null or empty input, data the decoder rejects and running out of memory all give
            // null.
            try {
                out_Bitmap = BitmapFactory.decodeByteArray(in_Bytes, 0, in_Bytes.length, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return out_Bitmap;
    }

    /**
     * 位图按遮罩区域切图
     * @param bitmap 要切的位图
     * @param drawable 遮罩
     * @param bitmapWidth 要切的位图宽
     * @param bitmapHeight 要切的位图高
     * @return 返回切完的位图
     */
    public static Bitmap maskBitmap(Bitmap bitmap, Drawable drawable, int bitmapWidth, int bitmapHeight) {
		Bitmap resBitmap = null;
		if (bitmap == null || drawable == null) {
			return bitmap;
		}
		try {
			// The output is always ARGB_8888 at the requested size so it has an alpha channel for
			// the mask; if allocation fails the input is returned untouched and not recycled.
			resBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			if (resBitmap == null) {
				return bitmap;
			}
		} catch (OutOfMemoryError e) {
		    e.printStackTrace();
			return bitmap;
		}
		// These offsets centre the source in the output; a source larger than the requested size
		// gets negative offsets and its edges are cut off.
		final int x = (bitmapWidth - bitmap.getWidth()) / 2;
        final int y = (bitmapHeight - bitmap.getHeight()) / 2;
		Canvas cv = new Canvas(resBitmap);
		Paint paint = new Paint();
		// The mask is stretched over the whole output and drawn first, because SRC_IN then keeps
		// the bitmap's colours only where the mask has coverage, with the mask's alpha.
		drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		drawable.draw(cv);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		cv.drawBitmap(bitmap, x, y, paint);
		cv.save(Canvas.ALL_SAVE_FLAG);
		// On success the input bitmap is recycled, so callers must use only the returned one.
		recycleBitmap(bitmap);
		return resBitmap;
	}

    public static Bitmap scaleBitmapByType(ImageView.ScaleType ImageType, Bitmap in_Bitmap , int imageViewWidth , int imageViewHeight){
        Bitmap out_Bitmap = in_Bitmap;

        if(null == in_Bitmap){
            return in_Bitmap;
        }

        // MATRIX or a zero view side returns the bitmap unchanged; CENTER, FIT_CENTER, FIT_START
        // and FIT_END match no branch below and are returned unchanged too.
        if(ImageView.ScaleType.MATRIX == ImageType || imageViewWidth == 0 || imageViewHeight == 0){
            return in_Bitmap;
        }

        // Each branch passes true to scaleBitmap, so whenever a new bitmap is made the original is
        // recycled.
        if(ImageView.ScaleType.FIT_XY == ImageType){
        	in_Bitmap = scaleBitmap(in_Bitmap , imageViewWidth , imageViewHeight , true);
        }

        // CENTER_CROP only resizes to the cover size and does not crop: a 400x200 bitmap for a
        // 100x100 view becomes 200x100.
        if(ImageView.ScaleType.CENTER_CROP == ImageType){
            Rect coordSrc = new Rect(0 , 0 , in_Bitmap.getWidth() , in_Bitmap.getHeight());
            Rect coordDst = new Rect(0 , 0 , imageViewWidth , imageViewHeight);
            Rect coordResult = getCenterCropRect(coordSrc , coordDst);
            if(null != coordResult && coordResult.width() > 0 && coordResult.height() > 0) {
                in_Bitmap = scaleBitmap(in_Bitmap , coordResult.width() , coordResult.height() , true);
            }
        }

        // CENTER_INSIDE resizes to the fitted size: the same 400x200 bitmap for a 100x100 view
        // becomes 100x50.
        if(ImageView.ScaleType.CENTER_INSIDE == ImageType){
            Rect coordSrc = new Rect(0 , 0 , in_Bitmap.getWidth() , in_Bitmap.getHeight());
            Rect coordDst = new Rect(0 , 0 , imageViewWidth , imageViewHeight);
            Rect coordResult = getFitInsideRect(coordSrc , coordDst);
            if(null != coordResult && coordResult.width() > 0 && coordResult.height() > 0) {
                in_Bitmap = scaleBitmap(in_Bitmap , coordResult.width() , coordResult.height() , true);
            }
        }

        out_Bitmap = in_Bitmap;

        return out_Bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap in_Bitmap , int width , int height , boolean isRecycle){
        Bitmap out_Bitmap = in_Bitmap;

        // A null bitmap, a zero target side or a bitmap already at the target size is returned as
        // is and never recycled.
        if(null != in_Bitmap && width != 0
                && height != 0 && (in_Bitmap.getWidth() != width || in_Bitmap.getHeight() != height)){
            try {
                //取得缩略图
                out_Bitmap = Bitmap.createScaledBitmap(in_Bitmap , width , height , false);
                //回收原先图片
                if(isRecycle){
                    in_Bitmap.recycle();
                }
            } catch (OutOfMemoryError e) {
                // After OutOfMemoryError out_Bitmap still holds the input, which has not been
                // recycled.
                e.printStackTrace();
            }
        }

        return out_Bitmap;
    }

    /**
     * Returns the larger of the truncated width and height ratios between the decoded bounds and
     * the expected size. E.g. 1000x600 for 300x300 gives x = 3 and y = 2, so 3; BitmapFactory may
     * round a sample size down to a power of two. Both branches compute the same ratios, so
     * isVertical does not change the result.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options , int expectedWidth , int expectedHeight , boolean isVertical){
        int inSampleSize = 1;
        int xScaling = 1;
        int yScaling = 1;

        if(null != options && expectedWidth != 0 && expectedHeight != 0){
            if(options.outHeight >= options.outWidth && isVertical){
                xScaling = (int)((float)options.outWidth / expectedWidth);
                yScaling = (int)((float)options.outHeight / expectedHeight);
            }else{
                xScaling = (int)((float)options.outWidth / expectedWidth);
                yScaling = (int)((float)options.outHeight / expectedHeight);
            }

            inSampleSize = Math.max(xScaling , yScaling);
            // An image smaller than expected truncates to 0, and negative expected sizes give
            // negative ratios; both become 1, meaning a full-size decode.
            if(inSampleSize <= 0){
                inSampleSize = 1;
            }
        }

        return inSampleSize;
    }

    public static byte[] bitmapToBytes(Bitmap src , Bitmap.CompressFormat format){
        byte[] result = null;

        if(null == src) {
            return result;
        }

        // Quality is fixed at 90; a null bitmap gives null, while a recycled one skips compression
        // and gives an empty array.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if(!src.isRecycled()){
            src.compress(format , 90 , bos);
        }
        result = bos.toByteArray();

        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, String filePath , String fileName , int quality , Bitmap.CompressFormat format) {
        boolean isSuccessful = false;

        if(null == fileName){
            return isSuccessful;
        }

        if(null == bitmap){
            return isSuccessful;
        }

        // An existing file is never overwritten and gives false. The path is joined by plain
        // concatenation, so filePath must end with a separator.
        if(FileUtils3.fileExists(filePath + fileName)){
            return isSuccessful;
        }
        File file = new File(filePath + fileName);
        FileOutputStream out = null;
        try {
            // 初始化文件夹
            FileUtils3.makeDirs(filePath);
            file.createNewFile();
            out = new FileOutputStream(file);

            // Success is set once the stream is flushed and closed without IOException; the
            // boolean returned by compress does not affect it.
            bitmap.compress(format, quality, out);
            out.flush();
            out.close();
            isSuccessful = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream for the path where an exception skipped the
            // close above.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccessful;
    }

    public static Bitmap decodeBitmap(byte[] data) {
        Bitmap bitmap = null;
        // Null data, data the decoder rejects and OutOfMemoryError all give null.
        try{
            if(null != data) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        return bitmap;
    }

    public static boolean isJpeg(byte[] signature){
        // Checks the JPEG start-of-image marker in the first two bytes, though at least three
        // bytes are required.
        if(signature != null
                && signature.length > 2
                && (signature[0] & 0xff) == 0xff
                && (signature[1] & 0xff) == 0xd8)
            return true;
        else
            return false;
    }


    public static boolean isPng(byte[] signature){
        // Matches the complete eight-byte PNG file signature.
        if(signature != null
                && signature.length >= 8
                && signature[0] == (byte)0x89
                && signature[1] == 0x50
                && signature[2] == 0x4e
                && signature[3] == 0x47
                && signature[4] == 0x0d
                && signature[5] == 0x0a
                && signature[6] == 0x1a
                && signature[7] == 0x0a)
            return true;
        else
            return false;
    }

    /**
     * The largest centred circle of the bitmap, transparent around it, as the user's photo is
     * shown. The source bitmap is left as it is.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The square's side is the shorter side: 300x200 gives 200, and the bitmap is drawn at x =
        // -50 so equal strips are trimmed left and right.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The antialiased circle is drawn first so SRC_IN keeps bitmap pixels only inside it,
        // leaving the corners transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return result;
    }
}
