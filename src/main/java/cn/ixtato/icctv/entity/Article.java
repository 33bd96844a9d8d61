/*
 * Holds a list of host articles together with a total count that is stored on its own and not
 * taken from the list's size.
 */
package cn.ixtato.icctv.entity;

import java.util.List;

public class Article {
    private int total;
    private List<HostArticle> articles;

    public Article() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<HostArticle> getArticles() {
        return articles;
    }

    public void setArticles(List<HostArticle> articles) {
        this.articles = articles;
    }

    @Override
    public String toString() {
        return "Article [total=" + total + ", articles=" + articles + "]";
    }
}
