/*
 * Empty event posted by FetchDataDeal.icTrack; it is answered with an IcTrackResponse.
 */
package com.melvelia.ky.libpboc.fetchdata;

public class IcTrackRequest {
}
