package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the define-driven views: holds the built Android view, the child views, a name used by
 * GetDefinesView(name), and the layout attributes (wrap/match size, gravity, background, padding,
 * visibility). Setters apply at once when the view already exists. BuildView builds once and
 * returns the same view afterwards.
 */
public class DefinesView {
    protected Context context = null;
    protected View view = null;
    protected String definesName = "";
    protected List<DefinesView> children = new ArrayList<DefinesView>();

    protected boolean widthWrap = false;
    /**
     * A new view spans the parent's width and wraps its height.
     */
    protected boolean heightWrap = true;
    protected int width = 0;            // fixed width in px, 0 = use widthWrap
    protected int height = 0;           // fixed height in px, 0 = use heightWrap
    protected int gravity = -1;         // -1 = not set
    protected boolean bgColorSet = false;
    protected int bgColor = 0;
    protected boolean paddingSet = false;
    protected int paddingLeft = 0;
    protected int paddingTop = 0;
    protected int paddingRight = 0;
    protected int paddingBottom = 0;
    protected boolean visible = true;

    public DefinesView() {
    }

    public DefinesView( Context context ) {
        this.context = context;
    }

    /**
     * Creates the Android view of this type; subclasses override it. Attributes and children are
     * applied by BuildView.
     */
    protected View CreateView( Context context ) {
        return new View( context );
    }

    public View BuildView( Context context ) {
        // Built only once; later calls return the same view, so changes after the build must go
        // through the setters.
        if( view == null ) {
            // A context given to the constructor wins over the one passed here.
            if( this.context == null ) {
                this.context = context;
            }
            view = CreateView( context );
            // Attributes go on first, so a subclass' own layout params are overwritten by width
            // and height here.
            ApplyAttributes();
            for( DefinesView child : children ) {
                AddChildView( child.BuildView( context ) );
            }
        }
        return view;
    }

    /**
     * Adds child to this container, building both views now.
     */
    public void AddDefinesView( DefinesView child, Context context ) {
        children.add( child );
        // The child is already in the list, so building this view builds it too; adding it again
        // here would add it twice.
        if( view == null ) {
            BuildView( context );
        }
        else {
            AddChildView( child.BuildView( context ) );
        }
    }

    /**
     * Records a child without building it (used by the activity XML factory); it is built with
     * this view.
     */
    void AddChild( DefinesView child ) {
        children.add( child );
        if( view != null ) {
            // Uses the built view's context, since none is passed.
            AddChildView( child.BuildView( view.getContext() ) );
        }
    }

    protected void AddChildView( View childView ) {
        // Children of a view that is not a ViewGroup are dropped.
        if( (view instanceof ViewGroup) && (childView != null) ) {
            // A view can have only one parent; without detaching it first, addView throws
            // IllegalStateException.
            if( childView.getParent() instanceof ViewGroup ) {
                ((ViewGroup) childView.getParent()).removeView( childView );
            }
            ((ViewGroup) view).addView( childView );
        }
    }

    /**
     * This view or the first descendant whose name is viewName, else null.
     */
    public DefinesView GetDefinesView( String viewName ) {
        // Checks this node before its children, depth first. An empty viewName matches the first
        // unnamed view, this one included.
        if( definesName.equals( viewName ) ) {
            return this;
        }
        for( DefinesView child : children ) {
            DefinesView found = child.GetDefinesView( viewName );
            if( found != null ) {
                return found;
            }
        }
        return null;
    }

    public View GetView() {
        return view;
    }

    public void SetDefinesName( String name ) {
        definesName = (name != null) ? name : "";
    }

    public String GetDefinesName() {
        return definesName;
    }

    public void SetBackgroundColor( int color ) {
        bgColorSet = true;
        bgColor = color;
        if( view != null ) {
            view.setBackgroundColor( color );
        }
    }

    public void SetWidthWrap( boolean wrap ) {
        widthWrap = wrap;
        ApplyLayoutParams();
    }

    public void SetHeightWrap( boolean wrap ) {
        heightWrap = wrap;
        ApplyLayoutParams();
    }

    /**
     * Fixed size in px.
     */
    public void SetDimensions( int width, int height ) {
        this.width = width;
        this.height = height;
        ApplyLayoutParams();
    }

    public void SetGravity( int gravity ) {
        this.gravity = gravity;
        ApplyGravity();
    }

    /**
     * Padding in px.
     */
    public void SetPadding( int left, int top, int right, int bottom ) {
        paddingSet = true;
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        if( view != null ) {
            view.setPadding( left, top, right, bottom );
        }
    }

    public void SetVisible( boolean visible ) {
        this.visible = visible;
        if( view != null ) {
            view.setVisibility( visible ? View.VISIBLE : View.GONE );
        }
    }

    protected void ApplyAttributes() {
        ApplyLayoutParams();
        ApplyGravity();
        if( bgColorSet ) {
            view.setBackgroundColor( bgColor );
        }
        if( paddingSet ) {
            view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
        }
        // GONE, not INVISIBLE, so a hidden view takes no space.
        view.setVisibility( visible ? View.VISIBLE : View.GONE );
    }

    protected void ApplyLayoutParams() {
        if( view == null ) {
            return;
        }
        // A positive fixed size wins over wrap. E.g. width 0 with widthWrap false gives
        // MATCH_PARENT.
        int w = (width > 0) ? width : (widthWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
        int h = (height > 0) ? height : (heightWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
        SetLayoutSize( w, h );
    }

    // sets width/height on the view's layout params, creating them when it has none
    protected void SetLayoutSize( int w, int h ) {
        // Existing params keep their subclass type, and with it margins or weight; only width and
        // height change.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if( lp != null ) {
            lp.width = w;
            lp.height = h;
            view.setLayoutParams( lp );
        }
        else {
            view.setLayoutParams( new ViewGroup.LayoutParams( w, h ) );
        }
    }

    protected void ApplyGravity() {
        // -1 means never set, so the view keeps its own gravity.
        if( view == null || gravity == -1 ) {
            return;
        }
        // Other view types ignore gravity.
        if( view instanceof LinearLayout ) {
            ((LinearLayout) view).setGravity( gravity );
        }
        else if( view instanceof RelativeLayout ) {
            ((RelativeLayout) view).setGravity( gravity );
        }
        else if( view instanceof TextView ) {
            ((TextView) view).setGravity( gravity );
        }
    }
}
