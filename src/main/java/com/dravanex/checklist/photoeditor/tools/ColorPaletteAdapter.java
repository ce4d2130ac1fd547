package com.dravanex.checklist.photoeditor.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dravanex.checklist.helper.DensityUtils;

/**
 * The colour cells of the photo editor's palette. A tap on a cell picks its colour: the cell gets
 * a ring and the listener is told the colour.
 */
public class ColorPaletteAdapter extends BaseAdapter
{
    private static final int[] COLORS = {
            Color.BLACK, Color.WHITE, Color.parseColor("#9E9E9E"), Color.parseColor("#795548"),
            Color.parseColor("#F44336"), Color.parseColor("#E91E63"), Color.parseColor("#9C27B0"),
            Color.parseColor("#3F51B5"), Color.parseColor("#2196F3"), Color.parseColor("#00BCD4"),
            Color.parseColor("#009688"), Color.parseColor("#4CAF50"), Color.parseColor("#8BC34A"),
            Color.parseColor("#CDDC39"), Color.parseColor("#FFEB3B"), Color.parseColor("#FFC107"),
            Color.parseColor("#FF9800"), Color.parseColor("#FF5722"), Color.parseColor("#607D8B"),
            Color.parseColor("#673AB7")};

    private final Context context;
    private final PaletteCallbacks.SizeSelectionListener listener;
    private int selectedColor = Color.BLACK;

    public ColorPaletteAdapter(Context context, PaletteCallbacks.SizeSelectionListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Picks the colour as a tap on its cell would, so the palette and the listener agree.
     */
    public void setSelectedColor(int color)
    {
        selectedColor = color;
        notifyDataSetChanged();
        if (listener != null)
            listener.onValueSelected(color);
    }

    @Override
    public int getCount()
    {
        return COLORS.length;
    }

    @Override
    public Integer getItem(int position)
    {
        return COLORS[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View cell = convertView != null ? convertView : new View(context);
        int size = (int) DensityUtils.dpToPx(context, 32);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));

        final int color = COLORS[position];
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        // Every cell has a thin grey edge, so white shows on white; the picked one a thick ring.
        if (color == selectedColor)
            circle.setStroke((int) DensityUtils.dpToPx(context, 3), Color.DKGRAY);
        else
            circle.setStroke((int) DensityUtils.dpToPx(context, 1), Color.LTGRAY);
        cell.setBackground(circle);
        cell.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setSelectedColor(color);
            }
        });
        return cell;
    }
}
