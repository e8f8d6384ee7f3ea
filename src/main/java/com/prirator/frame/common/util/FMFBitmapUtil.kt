/*
 * Decodes image files at reduced size and undoes EXIF rotation. compressImg reads the bounds
 * first, picks inSampleSize from the larger width or height ratio to the target, decodes again,
 * then rotates by the angle readPictureDegree reads from the EXIF orientation tag.
 * computeSampleSize derives a sample size from side and pixel limits, where -1 means no limit.
 */
package com.prirator.frame.common.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

import com.ixnodor.agent.app.mobile.bitmap.BitmapProcessor

import java.io.IOException

/**
 * Description : Bitmap Util .
 */
object FMFBitmapUtil {
	@JvmStatic
	fun computeSampleSize(options: BitmapFactory.Options, minSideLength: Int, maxNumOfPixels: Int): Int {
		// Rounds up: to a power of two up to 8 (5 becomes 8), else to a multiple of 8 (13 becomes
		// 16).
		val initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels)
		return if (initialSize <= 8) {
			var size = 1
			while (size < initialSize) {
				size = size shl 1
			}
			size
		} else {
			(initialSize + 7) / 8 * 8
		}
	}

	private fun computeInitialSampleSize(options: BitmapFactory.Options, minSideLength: Int, maxNumOfPixels: Int): Int {
		val w = options.outWidth.toDouble()
		val h = options.outHeight.toDouble()
		// For 4000x3000, at most 1,000,000 pixels gives ceil(sqrt(12)) = 4, and a min side of 500
		// gives min(8, 6) = 6; 6 is returned here because 6 >= 4 and a side limit is set.
		val lowerBound = if (maxNumOfPixels == -1) {
			1
		} else {
			Math.ceil(Math.sqrt(w * h / maxNumOfPixels)).toInt()
		}
		val upperBound = if (minSideLength == -1) {
			512
		} else {
			Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength)).toInt()
		}
		return if (upperBound < lowerBound) {
			lowerBound
		} else {
			if (maxNumOfPixels == -1 && minSideLength == -1) 1 else if (minSideLength == -1) lowerBound else upperBound
		}
	}

	/**
	 * 压缩上传图片
	 *
	 * @param pathName 图片路径
	 * @return bitmap 图片bitmap
	 */
	@JvmStatic
	fun compressImg(pathName: String, targetWidth: Int, targetHeight: Int): Bitmap? {
		val degree = readPictureDegree(pathName)
		val options = BitmapFactory.Options()
		options.inJustDecodeBounds = true
		BitmapProcessor.decodeFile(pathName, options, "android.graphics.BitmapFactory", "decodeFile")
		val width = options.outWidth.toFloat()
		val height = options.outHeight.toFloat()
		//计算比例
		val ratioWidth = Math.ceil((width / targetWidth).toDouble()).toInt()
		val ratioHeight = Math.ceil((height / targetHeight).toDouble()).toInt()
		//设置缩放比例
		options.inSampleSize = 1
		//如果超过限制大小，则根据较大比例进行压缩
		if (ratioWidth > 1 || ratioHeight > 1) {
			// The larger ratio wins: 4000x3000 into 1000x1000 gives 4 and 3, so inSampleSize is 4.
			if (ratioWidth > ratioHeight) {
				options.inSampleSize = ratioWidth
			} else {
				options.inSampleSize = ratioHeight
			}
		}
		//重新取得流进行缩放压缩
		options.inJustDecodeBounds = false
		var bitmap: Bitmap? = BitmapProcessor.decodeFile(pathName, options, "android.graphics.BitmapFactory", "decodeFile")
		if (degree != 0) {
			val matrix = Matrix()
			matrix.postRotate(degree.toFloat())
			// Rotation runs on the already sampled bitmap, and the unrotated one is recycled after
			// the rotated copy is made.
			val resultBitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
			bitmap.recycle()
			bitmap = resultBitmap
		}
		return bitmap
	}

	/**
	 * 读取图片的旋转的角度
	 *
	 * @param path
	 * 图片绝对路径
	 * @return 图片的旋转角度
	 */
	@JvmStatic
	fun readPictureDegree(path: String?): Int {
		var degree = 0
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			val exifInterface = ExifInterface(path!!)
			// 获取图片的旋转信息 
			val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)
			// Only the three plain rotations give an angle; other orientations and an IOException
			// leave 0.
			when (orientation) {
				ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
				ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
				ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
			}
		} catch (e: IOException) {
			e.printStackTrace()
		}
		return degree
	}
}
