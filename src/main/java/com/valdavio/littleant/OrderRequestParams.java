package com.valdavio.littleant;

import com.lidroid.xutils.http.RequestParams;

/**
 * The upload form of numbered files ("file0", "fileFileName0", ...) the upload address reads.
 */
public class OrderRequestParams extends RequestParams {
}
