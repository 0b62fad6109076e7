package com.brinofen.mwuaah.homepage;

/**
 * 草稿信息（NewBlogActivity 的 draftFromRecord 字段的类型，未使用任何成员）。
 */
public class DraftInfo {
}
