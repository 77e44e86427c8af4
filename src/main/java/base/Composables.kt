/*
 * Runs a composable lambda as a plain function of a composer and change flags, so code that holds
 * a Composer can invoke composable content directly.
 */
package base

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

@Suppress("UNCHECKED_CAST")
fun <T> runComposable(composer: Composer, changed: Int, body: @Composable () -> T): T =
    (body as (Composer, Int) -> T)(composer, changed)
