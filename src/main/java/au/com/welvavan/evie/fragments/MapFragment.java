/*
 * Shows a map image for a content item inside a WebView, with markers for the item's position
 * drawn over it. onCreateView loads an HTML shell holding JavaScript helpers, then picks the map
 * image: the item's own file for type 96, the parent's file for type 97, otherwise a linked
 * type-96 item found on the item or its nearest ancestor. A local image is added after a short
 * delay; otherwise a fetch or download task is started and given this fragment. addImageToMap adds
 * the image and, for non-map items, the marker coordinates by running JavaScript in the page,
 * passing every value through toJsString.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.ANProgressLoadingView;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.places.BadgeModel;
import au.com.welvavan.evie.Models.places.MappingLoader;

import com.reply.xchange.replyportal.R;

public class MapFragment extends Fragment {

    /**
     * Item identity set by setPageIds; it must be set before onCreateView, which reads both values
     * to choose the map image and the heading text.
     */
    private int itemId = 0;
    private int itemType = 0;
	/**
	 * Kept from onAttach so addImageToMap can build the media file path from it.
	 */
	private Context context;    
    WebView mapView;
    /**
     * File name of the chosen map image; it stays null when no map is found, and onCreateView then
     * shows a toast instead of loading anything.
     */
    String imageName = null;
    ANProgressLoadingView loadingView;
    AppConfig appResources;
    
	public void setPageIds(int type, int id) {
		this.itemId = id;
		this.itemType = type;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the WebView built in onCreateView; a new one is inflated when the view is
        // created again.
        mapView.destroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		appResources = AppConfig.getInstance(getContext());

		// create the view
		View view = inflater.inflate(R.layout.mapping, null,  false);

		mapView = (WebView) view.findViewById(R.id.map_holder);
		loadingView = view.findViewById(R.id.map_loading_view);
		
		// A failure while configuring or loading the shell is only logged, so the heading and the
		// image lookup below still run.
		try {
			//setup webView to contain an indexable image
			mapView.setInitialScale(50);
	        mapView.getSettings().setJavaScriptEnabled(true);
	        mapView.getSettings().setSupportZoom(true);
	        mapView.getSettings().setUseWideViewPort(true);
            mapView.getSettings().setAllowFileAccess(true);
            mapView.getSettings().setAllowContentAccess(true);
            mapView.getSettings().setUserAgentString(DeviceUtils.getUserAgent(mapView));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                //Allow use of RelativePaths in the local WebPages
                mapView.getSettings().setAllowFileAccessFromFileURLs(true);
                mapView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            }
            mapView.getSettings().setBuiltInZoomControls(true);

            //create a basic and empty html shell in the mapView,
            //filling in this shell will occur after image and marker placement data has been retrieved
            String body = "<html><head><title>Mapping</title><style>body,html{margin:0px;}.marker{width:50px;height:100px;position:absolute;background-image:url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAABkCAYAAADE6GNbAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYwIDYxLjEzNDc3NywgMjAxMC8wMi8xMi0xNzozMjowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNSBNYWNpbnRvc2giIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6M0YzNDhBRDE2NTg1MTFFMjk5ODNDMjJBQzVBMDNEMzEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6M0YzNDhBRDI2NTg1MTFFMjk5ODNDMjJBQzVBMDNEMzEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDozRjM0OEFDRjY1ODUxMUUyOTk4M0MyMkFDNUEwM0QzMSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDozRjM0OEFEMDY1ODUxMUUyOTk4M0MyMkFDNUEwM0QzMSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pqcb4MUAAApvSURBVHja7Ft7UFTnFT8s7PJaQARRhEIQxBA1xiZqiymxTZqmSW1MpxjbJJ1Mm0mddNJ2WtPpOJm2sUmbjslM2uQPk7Vp40YdVHxA8d0GRPBFZ7Lu8RNuJ2mDk0zNbdKPwpo6XrB2ut5Wi7NaPHf1JvzS2ZiErn2nxJUSlrJ8ueF/iXAAIP+PNvc0Y0WAAAAAElFTkSuQmCC);z-index:999;}</style></head>" +
		            			"<body><script type=\"text/javascript\">" +
		            			"function setDot(leftPos,topPos){if(leftPos.length > 0 && topPos.length > 0){var xArray=leftPos.split('|');var yArray=topPos.split('|');for(var i=0; i < xArray.length; i++){addMarker(xArray[i],yArray[i]);}}}"+
								"function addMarker(x,y){var newX=x - 25;var newY=y - 100;var body=document.getElementsByTagName('body') [0];var newStyle=\"left:\" + newX + \"px; top:\" + newY + \"px;\"; var newMarker=document.createElement('div');newMarker.setAttribute('class','marker');newMarker.setAttribute('style',newStyle);body.appendChild(newMarker);}" +
								"function addImage(imgFilename){var body=document.getElementsByTagName('body') [0];var newImg=document.createElement('img');newImg.setAttribute('class','mapImage');newImg.setAttribute('src',imgFilename);body.appendChild(newImg);}" +
								"function SetValues(){var doc=document.documentElement, body=document.body;var left=(doc && doc.scrollLeft || body && body.scrollLeft || 0);var top=(doc && doc.scrollTop || body && body.scrollTop || 0);left +=window.event.clientX;top +=window.event.clientY;var s=\"X=\" + left + \" Y=\" + top;document.getElementById('divCoord').innerText=s;}" +
								"</script></body></html>";
	        // The shell starts with no image; the image and markers are added later through
	        // javascript: URLs, which need these functions already defined in the page.
	        mapView.loadDataWithBaseURL("", body, "text/html", null,"");
		} catch (Exception ex) {
			Log.i("MAP", "Message: " + ex.getMessage());
		}
		
		View mapDetails = view.findViewById(R.id.mapping_details);
		// Colour indexes 8 and 9 are the same ones NotesFragment uses for its heading bar.
		mapDetails.setBackgroundColor(appResources.getColor(8));

		TextView mapName = (TextView) view.findViewById(R.id.mapping_name);
		mapName.setText(appResources.getString(this.itemType, this.itemId, 1));
		mapName.setTextColor(appResources.getColor(9));
        //MapImage will be inserted into the shell by javascript later
        // A type 96 item is itself a map, so its own file at index 1 is the image.
        if (this.itemType == 96) {
            this.imageName = appResources.getFileName(this.itemType, this.itemId, 1);
        } else if (this.itemType == 97) {
            // A type 97 item uses its parent's map only when that parent is itself a type 96 item;
            // otherwise imageName stays null.
            BadgeModel parent = MappingLoader.getParent(requireContext(), this.itemType, this.itemId);
            if (parent.getPageType() == 96) {
                this.imageName = appResources.getFileName(parent.getPageType(), parent.getPageId(), 1);
            }
        } else {
            int mappingEntity = 96;
            // A non-positive linked id means the item has no map of its own, so its ancestors are
            // searched.
            int mappingItem = appResources.getLinkedId(this.itemType, this.itemId, mappingEntity);
            if (mappingItem <= 0) {
                BadgeModel ancestor = new BadgeModel(itemId, itemType);
                while (true) {    // walk up the parents until a mapping is found or there is no parent left
                    ancestor = MappingLoader.getParent(getContext(), ancestor.getPageType(), ancestor.getPageId()); //parent
                    mappingItem = appResources.getLinkedId(ancestor.getPageType(), ancestor.getPageId(), mappingEntity); //mapping
                    // The walk stops at a type 0 parent or at the first ancestor with any non-zero
                    // link; a negative link also stops it but fails the check below and leaves no
                    // image. Example: if the item has no link and its parent links map 40,
                    // imageName becomes the index-1 file of type 96 item 40.
                    if (ancestor.getPageType() == 0 || mappingItem != 0) {
                        break;
                    }
                }
                if (mappingItem > 0) {
                    imageName = appResources.getFileName(mappingEntity, mappingItem, 1);
                }
            } else {
                this.imageName = appResources.getFileName(mappingEntity, mappingItem, 1);
            }
        }
        if (imageName == null || imageName.length() == 0) {
            Toast.makeText(getContext(), appResources.getText(AppLog.NO_MAP_MESSAGE), Toast.LENGTH_SHORT).show();
        } else {
		    // A local copy is added after the delay; otherwise hasMedia decides between
		    // ImageFetchTask and ImageDownloadTask, and only the download task is handed
		    // loadingView.
		    if (BitmapUtils.fileExists(imageName, getContext())) {
                //the image exists locally on the device, so fill the mapView with the image and then the points
                scheduleDelayedAdd();
            } else {
                //the image is not stored on this device yet
                if (appResources.hasMedia(imageName)) {
                    new ImageFetchTask(this, getContext(), imageName, null).execute();
                } else {
                    loadImage();
                }
            }
        }

		return view;
	}

    final void loadImage() {
        ImageDownloadTask downloader = new ImageDownloadTask(this, getContext(), loadingView);
        downloader.execute(imageName);
    }

    //allow a short window of time for the webview to load before adding an image to it
    public void scheduleDelayedAdd() {
        // The 500 ms delay gives the WebView time to load the shell before the image is added; the
        // Handler posts to the looper of the calling thread.
        new Handler().postDelayed(new MapImageDelayTask(this), 500);
    }

    //post download/local-copy operation, add the MapImage to the webview behind the scene
    final void addImageToMap() {
        // The loading view is taken out of its parent once the image is ready to show.
        if (loadingView != null) {
            ViewGroup parent = (ViewGroup)loadingView.getParent();
            parent.removeView(loadingView);
        }
        AppLog.log("Adding Image: " + imageName);
        String fileLocation = "file://" + DeviceUtils.getMediaDirectory(context).toString() + "/" + this.imageName;
        AppLog.log(fileLocation);
        //load the map image into the page
        mapView.loadUrl("javascript:addImage(" + toJsString(fileLocation) + ");");
        //Only show markers when the item is not itself a map (type 96)
        if (this.itemType != 96) {
            // Marker coordinates come from string fields 150 and 151 for most items and from
            // fields 3 and 4 for type 97 items; each field holds a '|'-separated list that setDot
            // splits.
            int leftRef = 150;
            int topRef = 151;
            if (this.itemType == 97) {
                leftRef = 3;
                topRef = 4;
            }
            String markerAddition = "javascript:setDot(" + toJsString(appResources.getString(this.itemType, itemId, leftRef)) + "," + toJsString(appResources.getString(this.itemType, itemId, topRef)) + ");";
            mapView.loadUrl(markerAddition);
        }
    }

    //encode a value as a single-quoted javascript string literal, escaping every non-alphanumeric character
    private static String toJsString(String value) {
        // String.valueOf turns null into the text null, so a missing value still gives a valid
        // literal.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // %04x gives four lowercase hex digits, enough for any UTF-16 char; characters
                // outside the BMP are escaped as their two surrogate halves.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }
}
