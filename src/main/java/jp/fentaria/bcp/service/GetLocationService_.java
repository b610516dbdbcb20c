/*
 * Subclass of GetLocationService that adds a static intent(context) factory, returning a
 * ServiceIntentBuilder whose intents target GetLocationService_ rather than the base class.
 */
package jp.fentaria.bcp.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class GetLocationService_
    extends GetLocationService
{


    public static GetLocationService_.IntentBuilder_ intent(Context context) {
        return new GetLocationService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<GetLocationService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, GetLocationService_.class);
        }

    }

}
