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

import java.util.ArrayList;

/**
 * Map screen: shows the map image mapName (a path from table "mapfiles") in a pannable, zoomable
 * view. With the "location" extra the map holding that location (maps.xml) is chosen.
 */
public class MapActivity extends NorbeRaActivity
{
	protected String mapName = "";
	protected String location = "";
	protected ImageView mapImageView = null;

	private final Matrix matrix = new Matrix();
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
		if (location.length() > 0 && mapName.length() == 0)
			mapName = FindMapForLocation(location);
		return true;
	}

	/** Path of the map that holds loc (the map's index in maps.xml = its position in "mapfiles"), else of the first map. */
	protected String FindMapForLocation(String loc)
	{
		int index = 0;
		MapsXml mapXml = ApplicationData.GetMapsXml(this);
		if (mapXml != null) {
			Integer[] mapIndex = new Integer[1];
			mapXml.GetLocationsNearby(loc, mapIndex, new ArrayList<String>());
			if (mapIndex[0] != null)
				index = mapIndex[0];
		}
		MapFilesTable mapFilesTable = (MapFilesTable) ApplicationData.GetTable(this, "mapfiles");
		ArrayList<String> idList = mapFilesTable.GetIdList("position");
		if (index >= idList.size())
			index = 0;
		if (idList.size() == 0)
			return "";
		ArrayList<TableData> mapFilesList = new ArrayList<TableData>();
		mapFilesList.add(new MapFilesData());
		if (mapFilesTable.GetListFromIds("'" + idList.get(index) + "'", mapFilesList, false) > 0)
			return ((MapFilesData) mapFilesList.get(0)).GetMapPath();
		if (ApplicationData.EP_DEBUG)
			Log.e("MapActivity", "No map file for location: " + loc);
		return "";
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		DefinesTitleButtonHeaderView titlebar = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		titlebar.SetTitle(location.length() > 0 ? location : EPLocal.GetString(58));

		DefinesBasicView basicView;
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

	/** Shows the map image at path (a local file, else an asset path). */
	public boolean LoadMap(String path)
	{
		mapName = (path != null) ? path : "";
		ViewGroup container = FindMapContainer(definesView);
		if (container == null)
			return false;	// views not built yet; BuildActivityAfterViewsCreated loads mapName

		if (mapImageView == null) {
			mapImageView = CreateMapImageView(this);
			container.addView(mapImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}

		Bitmap bmp = null;
		if (mapName.length() > 0) {
			bmp = BitmapFactory.decodeFile(mapName);
			if (bmp == null)
				bmp = EPUtility.CreateBitampFromAssets(this, mapName);
		}
		matrix.reset();
		mapImageView.setImageMatrix(matrix);
		mapImageView.setImageBitmap(bmp);
		if (bmp == null && ApplicationData.EP_DEBUG)
			Log.e("MapActivity", "Unable to load map: " + mapName);
		return bmp != null;
	}

	/** The Android view of the first DefinesBasicView in the screen's view tree. */
	private ViewGroup FindMapContainer(DefinesView dv)
	{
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
		iv.setScaleType(ImageView.ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				iv.setImageMatrix(matrix);
				return true;
			}
		});
		iv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				scaleDetector.onTouchEvent(event);
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
						matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
						iv.setImageMatrix(matrix);
					}
					lastX = event.getX();
					lastY = event.getY();
					break;
				}
				return true;
			}
		});
		return iv;
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}
}
