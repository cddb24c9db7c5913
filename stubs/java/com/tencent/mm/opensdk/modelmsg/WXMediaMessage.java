// Stand-in for the WeChat OpenSDK's WXMediaMessage.
package com.tencent.mm.opensdk.modelmsg;

/**
 * The OpenSDK's class also has thumbData.
 */
public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}
