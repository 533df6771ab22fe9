/*
 * Draws up to nine member bitmaps into a new square ARGB bitmap on a light grey background. The
 * column count depends on how many bitmaps there are, and each row and the whole block are
 * centred. The input bitmaps are only read and stay with the caller.
 */
package pipi.weightlimit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * 群头像: 把最多 9 个成员头像拼成一张方图. 1 个占满, 2-4 个排成 2 列, 5-9 个排成 3 列;
 * 最后排不满的一行放在最上面并居中.
 */
public class GroupFaceUtil {

    /**
     * 群头像边长(dp)
     */
    private static final int FACE_SIZE = 60;

    /**
     * 头像之间的间隔(dp)
     */
    private static final int FACE_GAP = 2;

    private static final int MAX_COUNT = 9;

    public static Bitmap createGroupFace(Context context, ArrayList<Bitmap> bitmaps) {
        int size = PiPiUtil.dip2px(context, FACE_SIZE);
        int gap = PiPiUtil.dip2px(context, FACE_GAP);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.rgb(0xdd, 0xdd, 0xdd));

        int count = Math.min(bitmaps.size(), MAX_COUNT);
        if (count == 0) {
            return output;
        }
        int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        int cell = (size - gap * (columns + 1)) / columns;
        // Example: five bitmaps, 60 dp at density 2 give size 120 and gap 4; columns 3, rows 2,
        // cell (120 - 16) / 3 = 34, top (120 - 68 - 4) / 2 = 24.
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        // 第一行放不满一行的那几个
        int firstRow = count % columns == 0 ? columns : count % columns;

        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRow : columns;
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2;
            for (int i = 0; i < inRow; i++, index++) {
                Bitmap bitmap = bitmaps.get(index);
                // A null or recycled entry is skipped, but index still advances, so its cell stays
                // grey and later bitmaps keep their positions.
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                int x = left + i * (cell + gap);
                int y = top + row * (cell + gap);
                canvas.drawBitmap(bitmap, null, new Rect(x, y, x + cell, y + cell), null);
            }
        }
        return output;
    }
}
