package com.dravodex.pelbenor.lib.link.activity;

import android.os.Bundle;
import android.util.Log;

import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.model.BaseModel;
import com.dravodex.pelbenor.lib.core.model.YoutubeVideo;
import com.dravodex.pelbenor.lib.link.model.AppModuleLink;
import com.dravodex.pelbenor.lib.link.model.AppModuleLink.LinkCustomParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <b>Link-Module automations</b> 
 * <br/> Refer to {@link AppModuleStartBaseActivity} for an explanation on how this activity is a bypass activity
 * <br/>
 * <ul>
 *   <li> activity responsibility (automatic):
 *   		<ul>
 *   			<li> propagate module action via given link_type
 *   				<ul>
 *   					<li> PHONE: dialing number
 *   					<li> EMAIL: sending email to given address
 *   					<li> WEB: opening URL on an external app
 *   					<li> MODULE: GOTO to correspondent AppModuleId 
 *   				</ul>
 *   		</ul>
 *   <li> issues:
 *   	<ul>
 *   		<li> possible cyclical-dependency: A-module --> B-module --> A-module. This is checked internally by storing visited
 *   			 module ids while recursively searching and only executing redirection when a node til then unvisited is reached
 *   	</ul>
 * </ul>
 */
public class LinkActivity extends AppModuleStartBaseActivity {

    /**
     * Built from the base activity's appModule in onPreCreateActivity; every link setting is read
     * through it.
     */
    private AppModuleLink appModuleLink;

    /**
     * This activity never shows UI: it redirects and finishes inside onPreCreateActivity.
     */
    @Override
    protected void onPreCreateActivity(Bundle savedInstanceState) {
        super.onPreCreateActivity(savedInstanceState);

        // load model
        appModuleLink = new AppModuleLink(appModule);

        // processing
        makeRedirectionAndFinish();
    }

    /**
     * Redirects according to the module type and the link type, then finishes without transition.
     */
    private void makeRedirectionAndFinish() {
        LinkCustomParameters linkCustomParameters = appModuleLink.getLinkCustomParameters();
        String linkType = linkCustomParameters.getLinkType();
        String linkCustomParametersValue = linkCustomParameters.getValue();        

        // A YOUTUBE_HANGOUT_ONAIR module always opens a URL and ignores link_type, even when
        // link_type is MODULE.
        if ("YOUTUBE_HANGOUT_ONAIR".equals(appModule.getModuleType())) {
            String urlToLaunch = linkCustomParametersValue;
            // A null id means the value is not a recognised YouTube URL, so the raw value is
            // opened unchanged.
            String youTubeId = YoutubeVideo.parseYoutubeIdFromUrl(linkCustomParametersValue);
            
            if (youTubeId != null) {
                urlToLaunch = "https://www.youtube.com/watch?v=" + youTubeId;
            }

            ActivityLauncherHelper.launchUrlOnExternalApp(this, urlToLaunch);
        } else {
            // A link_type outside these four does nothing, and the activity still finishes below.
            if (LinkCustomParameters.LINK_TYPE_PHONE.equals(linkType) || LinkCustomParameters.LINK_TYPE_EMAIL.equals(linkType) || LinkCustomParameters.LINK_TYPE_WEB.equals(linkType)) {
                directRedirection(linkType, linkCustomParametersValue, linkCustomParameters);
            } else if (LinkCustomParameters.LINK_TYPE_MODULE.equals(linkType)) {
                appModuleRedirection();
            }
        }

        // Reached on every path: a failed lookup, an unknown type or a failed launch still close
        // this activity.
        finishWithoutTransition();
    }

    private void directRedirection(String linkType, String linkCustomParametersValue, LinkCustomParameters linkCustomParameters) {
        if (LinkCustomParameters.LINK_TYPE_PHONE.equals(linkType)) {
            // phone-link: dial phone
            ActivityLauncherHelper.dialPhoneOnExternalApp(this, linkCustomParametersValue);
        } else if (LinkCustomParameters.LINK_TYPE_EMAIL.equals(linkType)) {
            // email-link: send email
            ActivityLauncherHelper.sendEmailOnExternalApp(this, new String[]{linkCustomParametersValue}, linkCustomParameters.getEmailSubject(), linkCustomParameters.getEmailBody());
        } else if (LinkCustomParameters.LINK_TYPE_WEB.equals(linkType)) {
            // web-link: open URL on external app
            ActivityLauncherHelper.launchUrlOnExternalApp(this, linkCustomParametersValue);
        }
    }

    /**
     * Searches the final module where the redirection goes (A->B->C->D...) and launches it.
     */
    private void appModuleRedirection() {
        // Passing null starts a fresh visited-id list for this resolution.
        AppModule linkedAppModule = resolveFinalLinkedAppModule(appModuleLink, null);
        if (linkedAppModule != null) {
            int linkedAppModuleId = linkedAppModule.getId();
            // Any launch failure is only logged, so the user simply returns to the previous
            // screen.
            try {
                ActivityLauncherHelper.launchModule(this, appCode, linkedAppModuleId, false);
            } catch (Throwable e) {
                Log.e("PelbeNor", "LINK_MODULE: Could not launch module (app_module_id:" + linkedAppModuleId + ")", e);
            }
        }
    }

    /**
     * This will search the final linked AppModule on hierarchy
     *
     * @param sourceAppModule : start source
     * @param appModuleSuccession : track to avoid cyclical refs
     * @return : null if found cyclical or not valid source.
     */
    private AppModule resolveFinalLinkedAppModule(AppModuleLink sourceAppModule, List<Integer> appModuleSuccession) {
        AppModule ret = null;
        if (sourceAppModule.getLinkCustomParameters().getValue() != null) {
            int linkedAppModuleId;
            try {
                // A non-numeric value, such as "abc", ends resolution with null.
                linkedAppModuleId = Integer.parseInt(sourceAppModule.getLinkCustomParameters().getValue());
            } catch (Throwable e) {
                return ret;
            }
            // Ids of zero or below count as no link and give null.
            if (linkedAppModuleId > 0) {
                if (appModuleSuccession == null) {
                    appModuleSuccession = new ArrayList<Integer>();
                }

                // The source id is added before the check, so a module linking to itself is caught
                // as a cycle.
                appModuleSuccession.add(sourceAppModule.getId());

                for (Integer pastAppModuleId : appModuleSuccession) {
                    if (pastAppModuleId.intValue() == linkedAppModuleId) {
                        //cyclical-dependency-reference
                        Log.e("PelbeNor", "LINK_MODULE: detected circular-reference; conflict AppModule.id=" + linkedAppModuleId);
                        return ret;
                    }

                }

                // Linking to the root module is rejected, even when that module is not a link.
                if(linkedAppModuleId == appDescription.getRootModule().getId()) {
                    Log.e("PelbeNor", "LINK_MODULE: detected link to root-module");
                    return ret;                    
                }

                // A missing module can surface either as a ModelException or as null; both end in
                // null.
                AppModule linkedAppModuleSearchResult = null;
                try {
                    linkedAppModuleSearchResult = appDescription.getAppModule(linkedAppModuleId);
                }catch(BaseModel.ModelException modelException) {
                    //appModuleNotFound;
                    Log.e("PelbeNor", "LINK_MODULE: AppModuleId " + linkedAppModuleId + " does NOT exist on current Application");
                    return ret;
                }
                if(linkedAppModuleSearchResult == null) {
                    //appModuleNotFound;
                    Log.e("PelbeNor", "LINK_MODULE: AppModuleId " + linkedAppModuleId + " does NOT exist on current Application");
                    return ret;
                } else if ("LINK_MODULE".equals(linkedAppModuleSearchResult.getModuleType())) {
                    AppModuleLink linkedAppModuleSearchResultLink = new AppModuleLink(linkedAppModuleSearchResult);
                    ret = resolveFinalLinkedAppModule(linkedAppModuleSearchResultLink, appModuleSuccession);
                } else {
                    ret = linkedAppModuleSearchResult;
                }
            }

        }
        return ret;
    }

}
