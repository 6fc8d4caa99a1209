/*
 * Root of the generated resource accessors: the empty nested objects serve only as receivers for
 * per-kind extension properties, and the two helpers prefix a relative path with this package's
 * composeResources directory before reading its bytes or resolving its URI.
 */
@file:OptIn(InternalResourceApi::class)

package io.github.quavevex.composeviews.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  public object array

  public object drawable

  public object font

  public object string

  public object plurals

  public suspend fun readBytes(path: String): ByteArray = 
      readResourceBytes("composeResources/io.github.quavevex.composeviews.generated.resources/$path")

  public fun getUri(path: String): String = 
      getResourceUri("composeResources/io.github.quavevex.composeviews.generated.resources/$path")
}
