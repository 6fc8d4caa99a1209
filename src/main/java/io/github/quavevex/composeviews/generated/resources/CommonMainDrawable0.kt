/*
 * Caches one DrawableResource per drawable: each property calls its matching init function on
 * first read and returns that same instance afterwards, so the Res.drawable getters and the
 * collector share it.
 */
package io.github.quavevex.composeviews.generated.resources

import org.jetbrains.compose.resources.DrawableResource

internal object CommonMainDrawable0 {
  public val compose_views_password_hide: DrawableResource by 
      lazy { init_compose_views_password_hide() }

  public val compose_views_password_show: DrawableResource by 
      lazy { init_compose_views_password_show() }

  public val compose_views_refresh_layout_arrow: DrawableResource by 
      lazy { init_compose_views_refresh_layout_arrow() }

  public val compose_views_refresh_layout_loading: DrawableResource by 
      lazy { init_compose_views_refresh_layout_loading() }

  public val star_bar_star: DrawableResource by 
      lazy { init_star_bar_star() }

  public val star_bar_star_select: DrawableResource by 
      lazy { init_star_bar_star_select() }
}
