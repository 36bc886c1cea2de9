package lorletec.bdroid.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import lorletec.bdroid.R;
import lorletec.bdroid.dataprovider.Buschenschank;
import lorletec.bdroid.dataprovider.BuschenschankContent;

/**
 * Draws one row for a Buschenschank: an optional open/closed bar, a 2x2 icon grid, the name, and a
 * distance box at the bottom right.
 */
public class BuschenschankButton extends Button {

    /** die Höhe der Distanzbox (unten rechts) */
    private final static int distance_box_height = 60;
    /** die Breite der Distanzbox (unten rechts) */
    private final static int distance_box_width = 250;
    /** Polsterung für das Gesamte Rechteck */
    private final static int padding = 20;
    /** die Breite des Feldes das immer nur die offen/geschlossen Anzeige beinhaltet */
    private static int openWidth = 30;
    /** Strichdicke für alle vier Rechtecke */
    private final static int strokeWidth = 6;
    /** Kantenlänge des Rasters */
    private final static int grid_size = 145;

    private static RectF openBoxRectangle;
    private static Paint p_openboxFill_Closed;
    private static Paint p_openboxFill_Open;

    private static Bitmap bitmap_qualitaetsweine;
    private static Bitmap bitmap_flaschenverkauf;
    private static Bitmap bitmap_distance;
    private static Bitmap bitmap_bus;

    /** Höhe des Buttons */
    private static int button_height;
    /** Breite des Buttons (nur temporär) */
    private static int button_width = 300;
    /** Schriftgröße im oberen Feld. */
    private static int schrift_size = 35;

    /** Der Stift zum zeichnen des Schriftzuges im Feld. */
    private static Paint p_schrift;
    /** Der Stift zum Zeichnen der Distanzbox! */
    private static Paint p_schrift_dist;
    /** Der Stift zum Zeichnen der gesamten Rechtecke! */
    private static Paint p_grid = new Paint();

    private boolean showOpen = false;

    private Buschenschank buschenschank;

    public BuschenschankButton(final Buschenschank buschenschank, final Activity context, final boolean showOpen){

        super(context);
        this.buschenschank = buschenschank;
        this.setText(this.buschenschank.getName());
        this.setBackgroundResource(R.color.button_background);
        this.showOpen = showOpen;
        // Paints and bitmaps are static and shared by all buttons, so each new button recreates
        // them and the last one built sets them for every row.
        p_schrift = new Paint();
        p_schrift.setColor(ContextCompat.getColor(this.getContext(),R.color.textColor));
        p_schrift.setTextSize(70);
        p_schrift_dist = new Paint();
        p_schrift_dist.setTextSize(schrift_size);
        p_schrift_dist.setColor(Color.BLACK);
        p_schrift_dist.setTextAlign(Paint.Align.RIGHT);

        p_grid.setColor(Color.rgb(40,80,40));
        p_grid.setStrokeWidth(strokeWidth);
        p_grid.setStyle(Paint.Style.STROKE);

        button_height = 185;

        p_openboxFill_Closed = new Paint();
        p_openboxFill_Closed.setColor(Color.rgb(200,80,60));
        p_openboxFill_Open = new Paint();
        p_openboxFill_Open.setColor(Color.rgb(60,200,60));
        // With height 185 and padding 20 this is the bar from (20,20) to (50,165).
        openBoxRectangle = new RectF(padding, padding, padding + openWidth, button_height - padding);

        // The icons are 66 px so they fit a grid cell of 145 / 2 = 72 px after the 3 px inset.
        bitmap_bus = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.bus),66,66,true);
        bitmap_flaschenverkauf = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.flaschen_verkauf),66,66,true);
        bitmap_qualitaetsweine = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.qualitaetswein),66,66,true);
        bitmap_distance = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.distanz),54,54,true);

    }

    public Buschenschank getBuschenschank(){
        return this.buschenschank;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // The height is fixed at 185. The width is 300 until the first draw, then whatever the
        // last canvas width was.
        return button_height;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return button_width;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        button_width = canvas.getWidth();
        /** die maximal verfügbare Breite abhängig von den Parametern */
        int maxTextWidth = (button_width - 3 * padding - grid_size - (showOpen ? openWidth + padding : 0));
        // The size starts at 35 and grows while the name fits maxTextWidth and the size is at most
        // 70, so it ends between 35 and 71. For a 1080 px canvas, 1080 - 60 - 145 = 875 px, 50 px
        // less with the open bar. A name that is already too wide stays at 35.
        p_schrift.setTextSize(schrift_size);
        while(p_schrift.measureText(this.buschenschank.getName()) < maxTextWidth && p_schrift.getTextSize() <= 70)
            p_schrift.setTextSize(p_schrift.getTextSize() + 1);

        int leftUpX; /* left upper corner X */
        if(showOpen){

            // Opening is checked against the date held by BuschenschankContent, not against the
            // current time.
            if(this.buschenschank.isOpen(BuschenschankContent.getInstance().getCurrentOpenDate().getTime())){

                canvas.drawRoundRect(openBoxRectangle,5f, 5f, p_openboxFill_Open);

            }else{

                canvas.drawRoundRect(openBoxRectangle, 5f, 5f, p_openboxFill_Closed);

            }
            // The bar moves the grid right to x = 70 instead of 20.
            leftUpX = padding + openWidth + padding;

        }else{
            leftUpX = padding;
        }

        /* Text ins Feld schreiben! */
        canvas.drawText(this.buschenschank.getName(), leftUpX + grid_size + padding, p_schrift.getTextSize() / 2 + 36, p_schrift);
        /* Rahmen des Feldes */
        canvas.drawRect(leftUpX, padding, leftUpX + grid_size, padding + grid_size, p_grid);
        /* Senkrechte im Grid */
        canvas.drawLine(leftUpX + grid_size / 2, padding, leftUpX + grid_size / 2, padding + grid_size, p_grid);
        /* Waagerechte im Grid */
        canvas.drawLine(leftUpX, padding + grid_size / 2, leftUpX + grid_size, padding + grid_size / 2, p_grid);

        // The cells are bottle sales at top left, wine at top right and bus at bottom right. The
        // bottom left is never filled. The +3 clears the inner half of the 6 px stroke.
        if(this.buschenschank.isBuse_willkommen())
            canvas.drawBitmap(bitmap_bus, leftUpX + 3 + grid_size / 2, padding + 3 + grid_size / 2, p_grid);

        if(this.buschenschank.isFlaschenverkauf())
            canvas.drawBitmap(bitmap_flaschenverkauf, leftUpX + 3, padding + 3, p_grid);

        if(this.buschenschank.isQualitaetswein())
            canvas.drawBitmap(bitmap_qualitaetsweine, leftUpX + 3 + grid_size / 2, padding + 3, p_grid);

        /* Die neue Positionierung ab hier */
        leftUpX = button_width - distance_box_width - padding;
        /* Rechteck */
        canvas.drawRect(leftUpX, button_height - padding - distance_box_height, button_width - padding, button_height - padding, p_grid);
        canvas.drawBitmap(bitmap_distance, leftUpX + 3, button_height - distance_box_height - padding + 3, p_grid);
        // The text is right-aligned at width - 40 with its baseline at 145. A null distance shows
        // "- km".
        if(this.buschenschank.getDistance() != null)
            canvas.drawText(this.buschenschank.getDistanceString() + " km", button_width - 2 * padding, button_height - 2 * padding, p_schrift_dist);
        else
            canvas.drawText("- km", button_width - 2 * padding, button_height - 2 * padding, p_schrift_dist);
    }
}
