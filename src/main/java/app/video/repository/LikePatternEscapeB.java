/*
 * Stateless one-argument function, shared through INSTANCE, that listFoldersByKeyword passes to
 * Regex.replace to escape each LIKE wildcard match.
 */
package app.video.repository;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

final class LikePatternEscapeB
        extends Lambda<CharSequence>
        implements Function1<MatchResult, CharSequence> {

    public static final LikePatternEscapeB INSTANCE = new LikePatternEscapeB();

    LikePatternEscapeB() {
        super(1);
    }

    @Override
    public final CharSequence invoke(MatchResult it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Prefixes the matched text with a backslash, so a match of _ becomes \_.
        return "\\" + it.getValue();
    }

}
