/*
 * Chooses a zoom level for the region between two corners and builds a square grid of 256-pixel
 * tiles around it, storing the tile range, the region's pixel offset and the pixels per coordinate
 * unit. The constructor does everything in one pass: level search via c_2.H, fractional positions
 * via c_2.G, bounding tiles, squaring, then origin and scale.
 */
package app.geo;

/**
 * @brief 在 [first, second] 区域边界内从 1 级起确定覆盖瓦片足够多的最低层级，在该层级下构建最小的 256像素 瓦片正方形网格
 */
final public class TileGrid {
	public final double firstLat, firstLon, secondLat, secondLon;
	public final int zoom; //确定最小像素层级
	public final int minTileX, maxTileX, minTileY, maxTileY;
	public final int widthPx, heightPx; // 覆盖宽高
	public final double originX, originY; // [first, second] wmt 位于 tiles 中的坐标
	public final double scaleX, scaleY; //在 tiles 中的缩放因子
	public TileGrid(double firstLat, double firstLon, double secondLat, double secondLon, int zoom) {
		this.firstLat = firstLat;
		this.firstLon = firstLon;
		this.secondLat = secondLat;
		this.secondLon = secondLon;
		// Stops at the first level from 1 where the span reaches 3 by 3 tiles or 7 on either axis.
		// Otherwise the given zoom is kept, and a zoom below 1 skips the loop. Example: 3 by 2
		// tiles gives 768 and 512 px, which fails, so the next level is tried.
		for(int level = 1; level <= zoom; ++ level){
			var firstTile = com.bumptech.glide.c_2.H(firstLat, firstLon, level);
			int firstTileX = ((Number) firstTile.first).intValue(), firstTileY = ((Number) firstTile.second).intValue();
			var secondTile = com.bumptech.glide.c_2.H(secondLat, secondLon, level);
			int secondTileX = ((Number) secondTile.first).intValue(), secondTileY = ((Number) secondTile.second).intValue();
			int tileCountX = Math.abs(secondTileX - firstTileX) + 1; //包含的瓦片块
			int tileCountY = Math.abs(secondTileY - firstTileY) + 1;
			int spanXPx = tileCountX * 256;
			int spanYPx = tileCountY * 256;
			if ((spanXPx >= 3 * 256 && spanYPx >= 3 * 256) || spanXPx >= 7 * 256 || spanYPx >= 7 * 256){
				zoom = level;
				break;
			}
		}
		this.zoom = zoom;
		var firstTileDouble = com.bumptech.glide.c_2.G(firstLat, firstLon, this.zoom);
		double firstTileXDouble = ((Number) firstTileDouble.first).doubleValue(), firstTileYDouble = ((Number) firstTileDouble.second).doubleValue();
		var secondTileDouble = com.bumptech.glide.c_2.G(secondLat, secondLon, this.zoom);
		double secondTileXDouble = ((Number) secondTileDouble.first).doubleValue(), secondTileYDouble = ((Number) secondTileDouble.second).doubleValue();
		//分辨左上角右下角
		double minXDouble = Math.min(firstTileXDouble, secondTileXDouble);
		double minYDouble = Math.min(firstTileYDouble, secondTileYDouble);
		double maxXDouble = Math.max(firstTileXDouble, secondTileXDouble);
		double maxYDouble = Math.max(firstTileYDouble, secondTileYDouble);
		int startX = (int)Math.floor(minXDouble);
		int startY = (int)Math.floor(minYDouble);
		int endX = (int)Math.floor(maxXDouble);
		int endY = (int)Math.floor(maxYDouble);
		int tileCountX = endX - startX + 1;
		int tileCountY = endY - startY + 1;
		//抽象成正方形
		if (tileCountX > tileCountY){
			if ((tileCountX - tileCountY) % 2 == 0){
				startY -= (tileCountX - tileCountY) / 2;
				endY += (tileCountX - tileCountY) / 2;
			} else {
				if (1 + endY - maxYDouble > minYDouble - startY){
					startY -= (tileCountX - tileCountY)/2 + 1;
					endY += (tileCountX - tileCountY)/2;
				} else {
					startY -= (tileCountX - tileCountY)/2;
					endY += (tileCountX - tileCountY)/2 + 1;
				}
			}
		}
		if (tileCountX < tileCountY){
			if((tileCountY - tileCountX) % 2 == 0){
				startX -= (tileCountY - tileCountX)/2;
				endX += (tileCountY - tileCountX)/2;
			} else {
				if (minXDouble - startX < 1 + endX - maxXDouble){
					startX -= (tileCountY - tileCountX)/2 + 1;
					endX += (tileCountY - tileCountX)/2;
				} else {
					startX -= (tileCountY - tileCountX)/2;
					endX += (tileCountY - tileCountX)/2 + 1;
				}
			}
		}
		// 到此为正方形
		minTileX = startX;
		maxTileX = endX;
		minTileY = startY;
		maxTileY = endY;
		widthPx = (maxTileX - minTileX + 1) * 256;
		heightPx = (maxTileY - minTileY + 1) * 256;
		// Pixel offset of the region's min corner from the grid's top-left corner.
		originX = (minXDouble - minTileX) * 256.0;
		originY = (minYDouble - minTileY) * 256.0;
		// The numerator equals (maxXDouble - minXDouble) * 256. Its sign follows secondLon -
		// firstLon, and equal coordinates divide by zero, giving an infinite or NaN double.
		scaleX = (widthPx - originX - (maxTileX + 1 - maxXDouble) * 256.0) / (secondLon - firstLon);
		scaleY = (heightPx - originY - (maxTileY + 1 - maxYDouble) * 256.0) / (secondLat - firstLat);
	}
}
