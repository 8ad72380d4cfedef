/*
 * Shows one map image in a full-size ImageView that the user can drag and pinch-zoom.
 * BeforeActivityCreated reads an optional "location" extra and resolves it to a map path through
 * the maps and mapfiles tables. SetHandler stacks a title bar over a DefinesBasicView.
 * BuildActivityAfterViewsCreated then calls LoadMap, which finds that basic view's ViewGroup and
 * adds the image view to it once. Panning and zooming both post transforms onto one Matrix, shared
 * by the touch listener and the scale detector; LoadMap resets it for each map.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Map screen: shows the map image mapName (a path from table "mapfiles") in a pannable, zoomable
 * view. With the "location" extra the map holding that location (table "maps") is chosen.
 */
public class MapActivity extends NorbeRaActivity
{
	/**
	 * Path or URL of the map to show; "" means no map.
	 */
	protected String mapName = "";
	protected String location = "";
	protected ImageView mapImageView = null;

	/**
	 * Holds the accumulated pan and zoom of the current map.
	 */
	private final Matrix matrix = new Matrix();
	/**
	 * The last touch point, so each move pans by the distance moved since the previous event.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private ScaleGestureDetector scaleDetector = null;

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String loc = extras.getString("location");
			if (loc != null)
				location = loc;
		}
		// A location only picks the map when no map name is set yet.
		if (location.length() > 0 && mapName.length() == 0)
			mapName = FindMapForLocation(location);
		return true;
	}

	/** Path of the map that holds loc (its mapid in table "maps", that map's path in "mapfiles"), "" when loc is on no map. */
	protected String FindMapForLocation(String loc)
	{
		MapsData mapsData = new MapsData();
		MapFilesData mapFilesData = new MapFilesData();
		MapsTable mapsTable = (MapsTable) ApplicationData.GetTable(this, "maps");
		MapFilesTable mapFilesTable = (MapFilesTable) ApplicationData.GetTable(this, "mapfiles");
		// Two lookups: the location's row gives mapid, and that mapid's row gives the path; if
		// either fails the method logs (in debug builds) and returns "".
		if (mapsTable.GetTableData(loc, mapsData) && mapFilesTable.GetTableData(mapsData.GetVal("mapid"), mapFilesData))
			return mapFilesData.GetMapPath();
		if (ApplicationData.EP_DEBUG)
			Log.e("MapActivity", "No map file for location: " + loc);
		return "";
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		DefinesTitleButtonHeaderView titlebar = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		// The title is the location when one was given, otherwise a localized string.
		titlebar.SetTitle(location.length() > 0 ? location : EPLocal.GetString(58));

		DefinesBasicView basicView;
		// Reuses a passed-in basic view, otherwise makes a new one; its Android view later hosts
		// the map image.
		if (definesView instanceof DefinesBasicView)
			basicView = (DefinesBasicView) definesView;
		else
			basicView = new DefinesBasicView(this);
		basicView.SetHandler(this);

		DefinesLinearView linearView = new DefinesLinearView(this, false);
		linearView.AddDefinesView(titlebar, this);
		linearView.AddDefinesView(basicView, this);
		return linearView;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return LoadMap(mapName);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/** Shows the map image at path (an http URL, a local file, else an asset path). */
	public boolean LoadMap(String path)
	{
		mapName = (path != null) ? path : "";
		// Returns null until the view tree has been built.
		ViewGroup container = FindMapContainer(definesView);
		if (container == null)
			return false;	// views not built yet; BuildActivityAfterViewsCreated loads mapName

		// Created and added once; later calls reuse it and only change the image and matrix.
		if (mapImageView == null) {
			mapImageView = CreateMapImageView(this);
			container.addView(mapImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}

		// Reset, so each map starts unscaled and unpanned.
		matrix.reset();
		mapImageView.setImageMatrix(matrix);
		// An http path is handed to DefinesImageView with the event image library, and its result
		// is returned as this method's result.
		if (EPUtility.IsHTTP(mapName)) {
			// an http map comes through the event image library, shown once downloaded
			DefinesImageView mapImage = new DefinesImageView(this, null);
			mapImage.SetStoreImages(this, false);
			return mapImage.BuildImageView(this, mapName, mapImageView, false, 0, ApplicationData.Get(this).GetEventImageLibrary(this), mapImage, false);
		}
		Bitmap bmp = null;
		if (mapName.length() > 0) {
			// decodeFile returns null when the file is missing or cannot be decoded, and the path
			// is then tried as an asset.
			bmp = BitmapFactory.decodeFile(mapName);
			if (bmp == null)
				bmp = EPUtility.CreateBitampFromAssets(this, mapName);
		}
		// Also set when bmp is null, which clears the image of the previous map.
		mapImageView.setImageBitmap(bmp);
		if (bmp == null && ApplicationData.EP_DEBUG)
			Log.e("MapActivity", "Unable to load map: " + mapName);
		return bmp != null;
	}

	/** The Android view of the first DefinesBasicView in the screen's view tree. */
	private ViewGroup FindMapContainer(DefinesView dv)
	{
		// A depth-first search in child order. A basic view whose Android view is not a ViewGroup
		// yields null, and the search goes on to the next sibling.
		if (dv == null)
			return null;
		if (dv instanceof DefinesBasicView) {
			View v = dv.GetView();
			return (v instanceof ViewGroup) ? (ViewGroup) v : null;
		}
		for (DefinesView child : dv.children) {
			ViewGroup found = FindMapContainer(child);
			if (found != null)
				return found;
		}
		return null;
	}

	private ImageView CreateMapImageView(Context context)
	{
		final ImageView iv = new ImageView(context);
		// MATRIX scale type is needed for setImageMatrix to take effect.
		iv.setScaleType(ImageView.ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales about the pinch focus point; factors multiply into the matrix, so 1.2
				// followed by 1.5 gives 1.8 overall.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				iv.setImageMatrix(matrix);
				return true;
			}
		});
		iv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Every event goes to the detector first, so it can follow a pinch across events.
				scaleDetector.onTouchEvent(event);
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Pans only with one finger and no pinch in progress, so zooming does not also
					// drag the map.
					if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
						matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
						iv.setImageMatrix(matrix);
					}
					// Updated even when nothing was panned, so the first drag after a pinch starts
					// from the finger's current position instead of jumping.
					lastX = event.getX();
					lastY = event.getY();
					break;
				}
				// Consuming every event keeps the rest of the gesture coming to this view.
				return true;
			}
		});
		return iv;
	}

	/**
	 * Does nothing on this screen.
	 */
	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}
}
