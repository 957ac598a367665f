/*
 * Stateless one-argument function, shared through INSTANCE, that searchVideos passes to
 * Regex.replace to escape each LIKE wildcard match.
 */
package app.video.repository;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

final class LikePatternEscapeC
        extends Lambda<CharSequence>
        implements Function1<MatchResult, CharSequence> {

    public static final LikePatternEscapeC INSTANCE = new LikePatternEscapeC();

    LikePatternEscapeC() {
        super(1);
    }

    @Override
    public final CharSequence invoke(MatchResult it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Prefixes the matched text with a backslash, so a match of % becomes \%.
        return "\\" + it.getValue();
    }

}
