package cn.melvabex.wxapi;

/**
 * Empty subclass so the class exists in the cn.melvabex.wxapi package, reusing the library's
 * behaviour unchanged.
 */
public class WXEntryActivity extends com.lannoria.umenglibrary.wxapi.WXEntryActivity{
}
