/*
 * Lazily built name-to-resource maps, one per resource kind, each created once on first read. Only
 * the drawable map gets entries, from the common-main drawable collector; the string,
 * string-array, plural and font maps are always empty. LinkedHashMap keeps iteration in insertion
 * order.
 */
@file:OptIn(InternalResourceApi::class)

package io.github.quavevex.composeviews.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

public val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
  val target = LinkedHashMap<String, DrawableResource>()
  // Passes the map in so it is filled in place before being returned.
  _collectCommonMainDrawable0Resources(target)
  target }

public val Res.allStringResources: Map<String, StringResource> by lazy {
  val target = LinkedHashMap<String, StringResource>()
  target }

public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
  val target = LinkedHashMap<String, StringArrayResource>()
  target }

public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
  val target = LinkedHashMap<String, PluralStringResource>()
  target }

public val Res.allFontResources: Map<String, FontResource> by lazy {
  val target = LinkedHashMap<String, FontResource>()
  target }
