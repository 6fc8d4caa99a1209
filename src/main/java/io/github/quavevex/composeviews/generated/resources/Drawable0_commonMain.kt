/*
 * Describes six drawables and exposes them in three ways. Each init function builds a descriptor
 * whose id is "drawable:" plus the name and whose single variant is an XXHDPI webp under this
 * package's composeResources directory. CommonMainDrawable0 caches the result, each Res.drawable
 * getter returns that cached instance, and the collector copies all six into a name-keyed map.
 */
@file:OptIn(InternalResourceApi::class)

package io.github.quavevex.composeviews.generated.resources

import org.jetbrains.compose.resources.DensityQualifier
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("compose_views_password_hide", CommonMainDrawable0.compose_views_password_hide)
  map.put("compose_views_password_show", CommonMainDrawable0.compose_views_password_show)
  map.put("compose_views_refresh_layout_arrow", CommonMainDrawable0.compose_views_refresh_layout_arrow)
  map.put("compose_views_refresh_layout_loading", CommonMainDrawable0.compose_views_refresh_layout_loading)
  map.put("star_bar_star", CommonMainDrawable0.star_bar_star)
  map.put("star_bar_star_select", CommonMainDrawable0.star_bar_star_select)
}

/**
 * Extension on the empty Res.drawable object, so callers write Res.drawable followed by the name;
 * it delegates to the cache instead of building a new instance.
 */
public val Res.drawable.compose_views_password_hide: DrawableResource
  get() = CommonMainDrawable0.compose_views_password_hide

internal fun init_compose_views_password_hide(): DrawableResource = 
    DrawableResource(
  "drawable:compose_views_password_hide",
    setOf(
      ResourceItem(setOf(DensityQualifier.XXHDPI), 
    "composeResources/io.github.quavevex.composeviews.generated.resources/drawable-xxhdpi/compose_views_password_hide.webp", -1, -1),
    )
)

public val Res.drawable.compose_views_password_show: DrawableResource
  get() = CommonMainDrawable0.compose_views_password_show

/**
 * Same shape as the hide icon, differing only in the name used for the id and the file path.
 */
internal fun init_compose_views_password_show(): DrawableResource = 
    DrawableResource(
  "drawable:compose_views_password_show",
    setOf(
      ResourceItem(setOf(DensityQualifier.XXHDPI), 
    "composeResources/io.github.quavevex.composeviews.generated.resources/drawable-xxhdpi/compose_views_password_show.webp", -1, -1),
    )
)

public val Res.drawable.compose_views_refresh_layout_arrow: DrawableResource
  get() = CommonMainDrawable0.compose_views_refresh_layout_arrow

internal fun init_compose_views_refresh_layout_arrow(): DrawableResource = 
    DrawableResource(
  "drawable:compose_views_refresh_layout_arrow",
    setOf(
      ResourceItem(setOf(DensityQualifier.XXHDPI), 
    "composeResources/io.github.quavevex.composeviews.generated.resources/drawable-xxhdpi/compose_views_refresh_layout_arrow.webp", -1, -1),
    )
)

public val Res.drawable.compose_views_refresh_layout_loading: DrawableResource
  get() = CommonMainDrawable0.compose_views_refresh_layout_loading

internal fun init_compose_views_refresh_layout_loading(): DrawableResource = 
    DrawableResource(
  "drawable:compose_views_refresh_layout_loading",
    setOf(
      ResourceItem(setOf(DensityQualifier.XXHDPI), 
    "composeResources/io.github.quavevex.composeviews.generated.resources/drawable-xxhdpi/compose_views_refresh_layout_loading.webp", -1, -1),
    )
)

public val Res.drawable.star_bar_star: DrawableResource
  get() = CommonMainDrawable0.star_bar_star

/**
 * The star and selected-star images are separate resources, each with its own single file.
 */
internal fun init_star_bar_star(): DrawableResource = 
    DrawableResource(
  "drawable:star_bar_star",
    setOf(
      ResourceItem(setOf(DensityQualifier.XXHDPI), 
    "composeResources/io.github.quavevex.composeviews.generated.resources/drawable-xxhdpi/star_bar_star.webp", -1, -1),
    )
)

public val Res.drawable.star_bar_star_select: DrawableResource
  get() = CommonMainDrawable0.star_bar_star_select

/**
 * The file name matches the resource name, as in every other entry here.
 */
internal fun init_star_bar_star_select(): DrawableResource = 
    DrawableResource(
  "drawable:star_bar_star_select",
    setOf(
      ResourceItem(setOf(DensityQualifier.XXHDPI), 
    "composeResources/io.github.quavevex.composeviews.generated.resources/drawable-xxhdpi/star_bar_star_select.webp", -1, -1),
    )
)
