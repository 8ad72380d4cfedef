package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class MapsActivity extends MapActivity implements DefinesSpinnerBarViewHandler
{	
	/**
	 * Shared by every instance, so reopening the activity restores the map chosen last in this
	 * process.
	 */
	static int lastPosition = 0; // the last position is kept in memory only, not across application restarts.
	DefinesSpinnerBarView definesSpinner = null;
	DefinesBasicView definesBasicView = null;
	ArrayList<TableData> mapFilesList = new ArrayList<TableData>();

	boolean firstLoad=true;
	
    /**
     * Builds a list of quoted ids, for example ['a', 'b'], ordered by "position". It adds one
     * empty MapFilesData per id for GetListFromIds to fill.
     */
    @Override
	 protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	 {	
	    	firstLoad=true;
	    	MapFilesTable mapFilesTable = (MapFilesTable)ApplicationData.GetTable(getBaseContext(), "mapfiles");
	        
	        //List of elements to include in the map selection spinner forst query all ids that should be included
	        ArrayList<String> idList = new ArrayList<String>();
	    	idList = mapFilesTable.GetIdList("position");
	    	
	    	int numMaps = idList.size();
	    	String ids = "";
	    	for(int idx = 0; idx < numMaps; idx++)
	    	{
	    		ids += "'";
	    		ids += idList.get(idx);
	    		ids += "'";
	    		if(idx < numMaps - 1)
	    		{
	    			ids += ", ";
	    		}
	    		
	    		mapFilesList.add(new MapFilesData());
	    	}
	    	
	        if(mapFilesTable.GetListFromIds(ids, mapFilesList, false) > 0)
	        {
	            // If the list has shrunk since the map was chosen, the first map is shown.
	            if(lastPosition >= mapFilesList.size())
	                lastPosition = 0;
	            mapName = ((MapFilesData)mapFilesList.get(lastPosition)).GetMapPath();
	        }
	        else
	        {
	        	if(ApplicationData.EP_DEBUG) Log.e("MapsActivity","GetListFromIds failed to fetch from ids: " + ids);
	        }
		    
		 return super.BeforeActivityCreated(savedInstanceState);
	 }
	    
	@Override
	public void onStart() {
        super.onStart();
    }
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		Context ctx = getBaseContext();

		//Title
        DefinesTitleButtonHeaderView titlebar = new DefinesTitleButtonHeaderView(this, this, IsRoot());
        titlebar.SetTitle(EPLocal.GetString(58));

        
        definesBasicView = (DefinesBasicView) definesView;
        definesBasicView.SetHandler(this);
        
        //List of elements to include in the map selection spinner
        ArrayList<String> mapNameList = new ArrayList<String>();
        int num = mapFilesList.size();
        for(int idx=0; idx< num; idx++)
        	mapNameList.add(((MapFilesData)mapFilesList.get(idx)).GetMapName());
  
        definesSpinner = new DefinesSpinnerBarView(this, this, mapNameList, this);
        
        DefinesLinearView linearView = new DefinesLinearView(ctx, false);
		linearView.AddDefinesView(titlebar, ctx);
		linearView.AddDefinesView(definesSpinner, ctx);
		linearView.AddDefinesView(definesBasicView, ctx);
        return linearView;
	}
	
	@Override
	public int OnSpinnerBarViewChange(int position){		
			
		//on first load get position lastPosition (the position last selected during the same session)
		if(firstLoad)
         {
         		firstLoad=false;        		
         		position = lastPosition;        		
         		definesSpinner.GetSpinner().setSelection(position);
         	}
         	else
         	{
         		lastPosition=position; 
         	}    		
         	LoadMap (((MapFilesData)mapFilesList.get(position)).GetMapPath());      	
         return position;

	}

    
}
