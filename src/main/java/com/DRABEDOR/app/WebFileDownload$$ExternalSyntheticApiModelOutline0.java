/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.DRABEDOR.app;

public final /* synthetic */ class WebFileDownload$$ExternalSyntheticApiModelOutline0 {
}
