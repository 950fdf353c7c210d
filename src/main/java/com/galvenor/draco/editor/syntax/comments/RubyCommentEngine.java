/*
 * Per-line comment engine whose token is the hash sign, Ruby's line comment marker.
 */
package com.galvenor.draco.editor.syntax.comments;

public class RubyCommentEngine extends TokenPerLineCommentEngine
{
  protected String getToken()
  {
    return "#";
  }

}
