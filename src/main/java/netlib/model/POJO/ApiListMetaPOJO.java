/*
 * Paging metadata for a list response: limit, page, pages, start and total as numbers, and next
 * and prev as strings. toString prints only next and prev.
 */
package netlib.model.POJO;

public class ApiListMetaPOJO {
    public long limit;
    public long page;
    public long pages;
    public long start;
    public long total;
    public String next;
    public String prev;

    @Override
    public String toString() {
        return "ApiListMetaPOJO{" +
                "next='" + next + '\'' +
                ", prev='" + prev + '\'' +
                '}';
    }
}
